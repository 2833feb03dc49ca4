/*
 * Robolectric tests of a dive log's photos tab. The long test seeds a log and one stored photo row
 * through the provider, serves a temporary folder of dated PNGs with a local PhotosLibraryServer,
 * and points the app at it through a preference. It then walks through sign-in via
 * GoogleAccountManageActivity, listing, adding through PhotoSelectionActivity, the full-screen
 * pager, unlinking after a confirm, and column sizing. Asynchronous loads are awaited with
 * waitFor, and the grid is fetched again through gridOf each time instead of being held. The short
 * test checks that a cancelled sign-in stores no account name.
 */
package app.certification.photo;

import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.GoogleAccountManager;
import app.fenvetix.dialogs.PhotoPagerDialog;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.zenbevo.android.apps.divelogbook.FenveTixActivity;
import com.zenbevo.android.apps.divelogbook.PhotoSelectionActivity;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.model.GoogleAccountManageActivity;
import com.zenbevo.android.lib.photo.Photo;
import com.zenbevo.android.lib.photo.flickr.FlickrPhoto;
import com.zenbevo.android.lib.photo.google.GooglePhoto;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import photoslibrary.PhotosLibraryServer;

@RunWith(RobolectricTestRunner.class)
public class DivePhotosTest {
    /**
     * Gives each test a fresh root for its images and the library folder; JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PhotosLibraryServer server;

    @After
    public void stopServer() {
        // server stays null in the test that never starts one.
        if (server != null) server.close();
    }

    /**
     * Writes a 40 by 30 blank PNG and sets its modification time; the library's photos are told
     * apart by these times, so a and b (dive day) are offered and c (next day) is not.
     */
    private File image(String name, int year, int month, int day, int hour) throws Exception {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // GregorianCalendar months count from zero, so month 5 is passed as index 4.
        file.setLastModified(new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis());
        return file;
    }

    /** Finishes the stand-in sign-in screen that activity started for a result, with name. */
    private static void signIn(ActivityController<GoogleAccountManageActivity> account, String name) {
        // The sign-in request that the account activity started for a result.
        Intent request = shadowOf(account.get()).getNextStartedActivityForResult().intent;
        // The sign-in screen is built from that request, so it answers exactly the request the
        // account activity is waiting on.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        hub.nameText.setText(name);
        hub.okButton.performClick();
        // Hands the screen's result code and intent back to the account activity as the answer to
        // its request.
        shadowOf(account.get()).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /**
     * Counts the grid's items of one class, so a grid that mixes photo kinds can be checked kind
     * by kind.
     */
    private static long count(GridView grid, Class<?> kind) {
        long n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (kind.isInstance(grid.getItemAtPosition(i))) n++;
        }
        return n;
    }

    @Test
    public void signInLinkAndUnlinkPhotosOfTheDivesDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A log of 10 May 2024, 10:00 for 45 minutes, with a stored photoService 0 photo.
        ContentValues log = new ContentValues();
        log.put("entryTime", "202405101000");
        log.put("diveTime", 45);
        Uri logUri = app.getContentResolver().insert(FenveTixContract.LogsContract.uri, log);
        // The new log's number is the last segment of the inserted uri; it keys both the photos
        // uri and the page to open.
        int diveNo = Integer.parseInt(logUri.getLastPathSegment());
        // The stored photo's file is dated outside the dive's day, so it can show only as a stored
        // row, not through the day's library listing.
        File stored = image("stored.png", 2023, 1, 1, 9);
        ContentValues flickr = new ContentValues();
        flickr.put("photoId", "f1");
        flickr.put("photoService", 0);
        // Both addresses point at a local file, so showing the stored photo needs no network.
        flickr.put("thumbUri", stored.toURI().toString());
        flickr.put("fullUri", stored.toURI().toString());
        // Photos of a dive are inserted under the photos uri with the dive number appended.
        app.getContentResolver().insert(Uri.withAppendedPath(FenveTixContract.PhotosContract.uri, "" + diveNo), flickr);

        // The stand-in Photos Library server: two photos of the dive's day, one of the day after.
        folder.newFolder("library");
        File library = new File(folder.getRoot(), "library");
        image("library/a.png", 2024, 5, 10, 9);
        image("library/b.png", 2024, 5, 10, 11);
        image("library/c.png", 2024, 5, 11, 10);
        // start() returns the server, so it is chained; getEndpoint then gives the address stored
        // in the preference.
        server = new PhotosLibraryServer(library).start();
        // apply() writes the preference to disk later, but the in-memory value is updated at once,
        // so the tab opened next reads the endpoint.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_photos_library_endpoint), server.getEndpoint()).apply();
        // Maps the png extension to image/png, so MIME lookups by the files' extension give an
        // image type.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        // The photos tab asks to sign in; the sign-in stores the account and the photos show.
        ActivityController<FenveTixActivity> tab = Robolectric.buildActivity(FenveTixActivity.class,
                new Intent(app, FenveTixActivity.class)
                        .putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", diveNo)).setup();
        // Idling lets the activity attach its pages before the pager's adapter is read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = tab.get().findViewById(R.id.pager);
        DiveTabFragment page = ((FenveTixFragment.FenveTixPagerAdapter) pager.getAdapter()).currentFragment;
        page.tabHost.setCurrentTabByTag("photos");
        ShadowLooper.idleMainLooper();
        // The sign-in button is present only while no account is stored; opening it starts
        // GoogleAccountManageActivity.
        tab.get().findViewById(R.id.button_sign_in).performClick();
        Intent started = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(GoogleAccountManageActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GoogleAccountManageActivity> account =
                Robolectric.buildActivity(GoogleAccountManageActivity.class, started).setup();
        signIn(account, "diver@example.com");
        signIn(account, "diver@example.com");
        assertTrue(account.get().isFinishing());
        // The account is stored by another activity, so the tab is cycled through onPause and
        // onResume, as when returning from that screen, before waiting for the add button.
        tab.pause().resume();
        waitFor(() -> tab.get().findViewById(R.id.fab_add) != null
                && tab.get().findViewById(R.id.fab_add).getVisibility() == View.VISIBLE);
        // Only the photos show: the sign-in prompt is gone.
        Fragment host = page.getChildFragmentManager().findFragmentByTag("photos");
        // After sign-in the photos host holds exactly one child fragment, a PhotosFragment, so the
        // sign-in prompt fragment was replaced, not stacked.
        assertEquals(1, host.getChildFragmentManager().getFragments().size());
        assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof PhotosFragment);
        assertNull(tab.get().findViewById(R.id.button_sign_in));
        // The stored photo shows from its stored address.
        waitFor(() -> gridOf(tab.get()) != null && count(gridOf(tab.get()), FlickrPhoto.class) == 1);

        // Photo a is linked already; the add button lists a and b (a disabled), b is linked.
        ContentValues linked = new ContentValues();
        linked.put("photoId", "a.png");
        linked.put("photoService", 1);
        linked.put("account", "diver@example.com");
        // Photo a is linked for this account before the selection opens, so the selection must
        // show it as unavailable.
        app.getContentResolver().insert(Uri.withAppendedPath(FenveTixContract.PhotosContract.uri, "" + diveNo), linked);
        tab.get().findViewById(R.id.fab_add).performClick();
        Intent pick = shadowOf(tab.get()).getNextStartedActivity();
        PhotoSelectionActivity selection = Robolectric.buildActivity(PhotoSelectionActivity.class, pick).setup().get();
        // Count 2 means a and b of the dive's day; c from the next day is left out.
        waitFor(() -> selection.mGridView != null && selection.mGridView.getAdapter().getCount() == 2
                && !((PhotoListFragment.PhotoGridAdapter) selection.mGridView.getAdapter()).showFooter);
        assertEquals("a.png", ((Photo) selection.mGridView.getItemAtPosition(0)).key);
        // The already linked photo a is disabled, and b can still be chosen.
        assertFalse(selection.mGridView.getAdapter().isEnabled(0));
        assertTrue(selection.mGridView.getAdapter().isEnabled(1));
        // Checking b and pressing OK links it and finishes the selection screen.
        selection.mGridView.setItemChecked(1, true);
        selection.findViewById(R.id.button_ok).performClick();
        assertTrue(selection.isFinishing());
        // The tab then shows a and b as GooglePhoto items and the stored row as the one
        // FlickrPhoto.
        waitFor(() -> count(gridOf(tab.get()), GooglePhoto.class) == 2 && count(gridOf(tab.get()), FlickrPhoto.class) == 1);

        // A tap opens the photos full screen in the pager.
        GridView photos = gridOf(tab.get());
        // A click with no view at position 0 is enough for the grid's item-click listener.
        photos.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The pager dialog is added to the photos host's child fragment manager under the tag
        // "viewer".
        DialogFragment viewer = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("viewer");
        assertTrue(viewer instanceof PhotoPagerDialog);
        // Dismissing and idling removes the dialog before the action mode is started on the grid.
        viewer.dismiss();
        ShadowLooper.idleMainLooper();

        // Unlinking a checked Flickr photo asks first; after the confirm it is gone.
        int flickrAt = 0;
        while (!(photos.getItemAtPosition(flickrAt) instanceof FlickrPhoto)) flickrAt++;
        photos.setItemChecked(flickrAt, true);
        // AbsListView keeps the action mode and its multi-choice callback in these private fields;
        // calling the callback directly runs the tab's delete handler with the mode's own menu
        // item.
        ActionMode mode = ReflectionHelpers.getField(photos, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener actions = ReflectionHelpers.getField(photos, "mMultiChoiceModeCallback");
        actions.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the unlinked FlickrPhoto is gone; both GooglePhoto items stay.
        waitFor(() -> count(gridOf(tab.get()), FlickrPhoto.class) == 0 && count(gridOf(tab.get()), GooglePhoto.class) == 2);

        // A grid narrower than one 110dp column still shows one column.
        PhotoListFragment list = (PhotoListFragment) host.getChildFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.photos);
        // A grid 50 px wide is narrower than one 110dp column at common densities.
        list.mGridView.layout(0, 0, 50, 400);
        // The column count is computed for the 50 px width before measuring, and the exact 50 by
        // 400 measure then applies it.
        PhotoListFragment.Companion.calculateGridViewSize(list);
        list.mGridView.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(1, list.mGridView.getNumColumns());
    }

    @Test
    public void cancelledSignInStoresNoAccount() {
        // Built without an intent; setup() alone makes it start the sign-in request.
        ActivityController<GoogleAccountManageActivity> account =
                Robolectric.buildActivity(GoogleAccountManageActivity.class).setup();
        Intent request = shadowOf(account.get()).getNextStartedActivityForResult().intent;
        // A cancelled answer comes with no data intent.
        shadowOf(account.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(account.get().isFinishing());
        // A null account name means nothing was stored by the cancelled sign-in.
        assertNull(GoogleAccountManager.Companion.getAccountName(account.get()));
    }

    private static GridView gridOf(Activity activity) {
        View photos = activity.findViewById(R.id.photos);
        // Returns null while the photos container is missing, is not a FrameLayout or has no
        // child, so the waitFor conditions that guard with a null check keep polling.
        if (!(photos instanceof FrameLayout) || ((FrameLayout) photos).getChildCount() == 0) return null;
        View child = ((FrameLayout) photos).getChildAt(0);
        return child instanceof GridView ? (GridView) child : null;
    }
}
