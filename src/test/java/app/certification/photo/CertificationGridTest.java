/*
 * Robolectric tests of the certification-card grid reached from the main drawer. Each test seeds
 * cards through CertificationTestSupport, as PNG files in the app's certifications folder plus
 * provider rows, and opens the section. It then drives the add button's chooser, the grid's item
 * click and its multi-choice delete, and checks both the provider's row count and the files on
 * disk. Loading, decoding and saving finish asynchronously, so checks poll with waitFor instead of
 * asserting at once.
 */
package app.certification.photo;

import static app.certification.photo.CertificationTestSupport.*;
import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.ActionMode;
import android.widget.GridView;

import com.google.android.material.navigation.NavigationView;

import com.zenbevo.android.apps.divelogbook.CertificationActivity;
import com.zenbevo.android.apps.divelogbook.MainActivity;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.view.CheckableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class CertificationGridTest {

    /** Starts the app and opens the Certifications section from the drawer. */
    private static MainActivity openCertifications() {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // exist before the item is performed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_certifications, 0);
        // The section switch is posted work; idling the main looper runs it so the title check
        // sees the new section.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_certifications),
                activity.getSupportActionBar().getTitle().toString());
        return activity;
    }

    private static boolean showsBitmap(GridView grid, int position) {
        // Builds a fresh cell from the adapter instead of reading a laid-out child, so it works
        // before the grid has any layout; it is true only once the cell holds a BitmapDrawable,
        // and any other drawable or none gives false.
        CheckableImageView cell = (CheckableImageView) grid.getAdapter().getView(position, null, grid);
        return cell.imageView.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void cameraPhotoIsAddedWhenItsAnswerReachesTheRecreatedScreen() throws Exception {
        grantStorage();
        // The controller is kept, not just the activity, because the test recreates the activity
        // before the answer arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = controller.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_certifications, 0);
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.add_certification).performClick();
        // The add button starts a chooser for a result; its wrapped EXTRA_INTENT carries the
        // EXTRA_OUTPUT uri that a camera is asked to write to.
        ShadowActivity.IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();

        // The camera writes to the target it was given and answers with no data.
        Uri target = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = png(new File(controller.get().getCacheDir(), "shot.png"), 300, 200);
        // Registers the PNG's bytes under the target uri, so reading that content uri yields the
        // shot as if the camera had written it.
        shadowOf(controller.get().getContentResolver()).registerInputStream(target, new FileInputStream(shot));
        // recreate() destroys the activity and builds a new one, as on a configuration change, so
        // the answer reaches an instance that never started the chooser.
        MainActivity recreated = controller.recreate().get();
        // The answer carries an empty Intent with no data uri, so the card can only come from the
        // output target chosen before recreation.
        shadowOf(recreated).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent());

        waitFor(() -> cardCount() == 1);
        assertEquals(1, certificationsDir().list().length);
    }

    @Test
    public void gridShowsFrontsAddsPickedCardOpensDetailAndDeletesChecked() throws Exception {
        // The file name "100" is what the next row names as its front, which ties the image to
        // that card.
        File front = png(new File(certificationsDir(), "100"), 400, 252);
        long id = insertCard("100");
        insertCard("gone"); // a row whose file is missing is left out
        grantStorage();
        MainActivity activity = openCertifications();
        GridView grid = activity.findViewById(R.id.gridView);

        // The grid shows 1 item although two rows exist, because the "gone" row has no file.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid);
        waitFor(() -> showsBitmap(grid, 0));

        // Add: the chooser's answer is an image the user picked.
        activity.findViewById(R.id.add_certification).performClick();
        pick(activity, png(new File(activity.getCacheDir(), "picked.png"), 300, 200));
        // After the pick: the grid shows 2 (card 100 and the picked one), the provider holds 3
        // rows (100, gone, picked) and the folder 2 files.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(3, cardCount());
        assertEquals(2, certificationsDir().list().length);

        // Tap opens the detail of that card.
        int position = ((CertificationGridFragment.CertificationPhoto) grid.getAdapter().getItem(0))
                .certificationId == id ? 0 : 1;
        // The position was found by matching certificationId with id, since the test does not
        // assume the grid's order; the click must start CertificationActivity for exactly that
        // card.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of passing silently.
        assertEquals(id, opened.getLongExtra(
                "com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID", -1));

        // Long press, check that card, delete: its row and its file go.
        grid.setItemChecked(position, true);
        // Checking an item in a modal multi-choice list starts the action mode, which AbsListView
        // keeps in the private field mChoiceActionMode; non-null shows the grid is in that mode.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Afterwards only the picked card remains in the grid, card 100's front file is deleted,
        // and 2 rows are left: the picked card and the never-shown "gone" row.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertFalse(front.exists());
        assertEquals(2, cardCount());
    }
}
