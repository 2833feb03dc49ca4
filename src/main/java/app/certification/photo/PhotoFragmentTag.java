package app.certification.photo;

public final class PhotoFragmentTag {
    public static final String TAG;

    static {
        String simpleName = PhotoListFragment.class.getSimpleName();
        TAG = simpleName;
    }
}
