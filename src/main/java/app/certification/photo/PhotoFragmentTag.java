package app.certification.photo;

import app.util.internal.i;

public final class PhotoFragmentTag {
    public static final String TAG;

    static {
        String simpleName = PhotoListFragment.class.getSimpleName();
        i.a(simpleName, "PhotoListFragment::class.java.simpleName");
        TAG = simpleName;
    }
}
