/*
 * Holds a tag string taken from PhotoListFragment's simple class name.
 */
package app.certification.photo;

public final class PhotoFragmentTag {
    public static final String TAG;

    static {
        TAG = PhotoListFragment.class.getSimpleName();
    }
}
