package app.certification.photo.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.zenbevo.android.apps.divelogbook.MainActivity;
import com.zenbevo.android.apps.divelogbook.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's main screen on the Log section, or on a drawer item, for the tests. */
public class TestHosts {

    public static FragmentActivity start(int drawerItem) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (drawerItem != R.id.nav_log) {
            NavigationView navigationView = activity.findViewById(R.id.nav_view);
            navigationView.getMenu().performIdentifierAction(drawerItem, 0);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The dive number of the dive page the app opened last. */
    public static int lastOpened(FragmentActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getIntExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", -1);
    }

    public static SearchView searchView(FragmentActivity activity, int itemId) {
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        return (SearchView) toolbar.getMenu().findItem(itemId).getActionView();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
