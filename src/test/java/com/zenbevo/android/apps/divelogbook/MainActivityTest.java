/*
 * Drives MainActivity as the launcher would. On the first start it shows the Log section with the
 * drawer open, Back closes the drawer before it leaves the app, drawer items switch sections or
 * start other screens, and recreating the activity does not start those screens again. settle
 * advances the main looper in 50 ms steps and draws the window after each step, so the drawer's
 * slide and any queued fragment changes finish before the assertions run.
 */
package com.zenbevo.android.apps.divelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.certification.photo.FenveTixListFragment;
import app.certification.photo.StatisticsFragment;

/** The main screen as the launcher starts it: toolbar, drawer and the sections it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Draws the window a few times so the drawer's slide runs to its end.
    private static void settle(MainActivity activity) {
        // A 1×1 bitmap is enough, because drawing only has to run the animation steps.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            // 30 frames of 50 ms each give 1.5 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    private static void pick(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Settling after the pick lets the drawer close and the section change happen.
        settle(activity);
    }

    private static Fragment shownSection(MainActivity activity) {
        // The section on screen is the fragment held in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstStartShowsLogAndOpensTheDrawerOnceBackClosesIt() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        settle(activity);
        assertEquals("Log", activity.getSupportActionBar().getTitle());
        assertTrue(shownSection(activity) instanceof FenveTixListFragment);
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));

        // The first Back press goes to the open drawer and closes it.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, Back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the first instance makes the next build a separate start, which must not open
        // the drawer.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(second);
        assertFalse(drawer(second).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aSectionShownBeforeShowsAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        pick(activity, R.id.nav_statistics);
        assertTrue(shownSection(activity) instanceof StatisticsFragment);
        assertEquals("Statistics", activity.getSupportActionBar().getTitle());

        pick(activity, R.id.nav_log);
        assertTrue(shownSection(activity) instanceof FenveTixListFragment);
        assertEquals("Log", activity.getSupportActionBar().getTitle());
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aScreenOpenedFromTheDrawerIsNotOpenedAgainOnRecreate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settings is a separate activity, not a section, so the check is on the started intent.
        pick(controller.get(), R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        MainActivity recreated = controller.recreate().get();
        // The recreated activity starts nothing, and the Log section is still shown.
        assertNull(shadowOf(recreated).getNextStartedActivity());
        assertTrue(shownSection(recreated) instanceof FenveTixListFragment);
        assertEquals("Log", recreated.getSupportActionBar().getTitle());
    }

    @Test
    public void creditsOpenItsScreenAndPrivacyItsAddress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, R.id.nav_credits);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), started.getComponent().getClassName());
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, started).setup().get();
        assertEquals("Credits", credits.getSupportActionBar().getTitle());

        pick(activity, R.id.nav_privacy_policy);
        started = shadowOf(activity).getNextStartedActivity();
        // Privacy opens an ACTION_VIEW intent whose data URI uses the https scheme.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https", started.getData().getScheme());
    }
}
