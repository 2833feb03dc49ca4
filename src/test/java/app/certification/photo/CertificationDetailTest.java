/*
 * Runs the certification screen through a full edit session on one card row. Image files are
 * written as 400x252 PNGs, the row is inserted, and storage is granted before the activity is
 * built, so the first load finds the front photo. Each step clicks a control, feeds in a picked
 * image or a dialog answer, and waits with waitFor until the fragment or the row shows the change.
 * The check is made both in the views and in the stored columns.
 */
package app.certification.photo;

import static app.certification.photo.CertificationTestSupport.*;
import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.fenvetix.dialogs.PhotoPagerDialog;

import com.zenbevo.android.apps.divelogbook.CertificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CertificationDetailTest {

    @Test
    public void detailShowsPhotosReplacesThemAddsAndDeletesRearSetsAndClearsDates() throws Exception {
        // The file name "200" matches the front name given to insertCard on the next line.
        File front = png(new File(certificationsDir(), "200"), 400, 252);
        long id = insertCard("200");
        // Granted before the activity starts, so the first load can read the file.
        grantStorage();
        CertificationActivity activity = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID", id))
                .setup().get();
        PhotoDetailFragment f = (PhotoDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("certification_fragment");

        // Loading is asynchronous, so the test polls until the front photo is set.
        waitFor(() -> f.frontPhoto != null);
        assertTrue(f.frontImageView.getDrawable() != null);
        assertEquals(View.VISIBLE, f.rearAddButton.getVisibility());
        assertTrue(f.lastModifyText.getText().toString().startsWith("Last modified: "));

        // Add the rear from a picked image.
        f.rearAddButton.performClick();
        pick(activity, png(new File(activity.getCacheDir(), "rear.png"), 400, 252));
        waitFor(() -> f.rearPhoto != null);
        // Read after the rear loads, so it can later be checked that the delete removes this exact
        // file.
        String rearName = column(id, "rearFileName");
        assertEquals(View.VISIBLE, f.rearDeleteButton.getVisibility());

        // The rear opens full screen in the pager.
        f.rearImageView.performClick();
        ShadowLooper.idleMainLooper();
        PhotoPagerDialog pager = (PhotoPagerDialog) f.getChildFragmentManager().findFragmentByTag("viewer");
        // Only the rear is in the pager, so it has one page.
        assertEquals(1, pager.pager.getAdapter().getCount());
        pager.dismiss();

        // Replace the front: the old file goes.
        f.frontCameraButton.performClick();
        pick(activity, png(new File(activity.getCacheDir(), "front.png"), 400, 252));
        // Passes only when the old front file is gone and the shown photo's key ends with the new
        // stored name.
        waitFor(() -> !front.exists() && f.frontPhoto != null
                && f.frontPhoto.key.endsWith(column(id, "frontFileName")));

        // Delete the rear after the confirm.
        f.rearDeleteButton.performClick();
        ShadowLooper.idleMainLooper();
        // The confirm is a DialogFragment tagged "deleteDialog" in the activity's manager.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("deleteDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> f.rearAddButton.getVisibility() == View.VISIBLE);
        assertNull(column(id, "rearFileName"));
        // Deleting the rear removes its file from the certifications directory, not just the
        // column.
        assertFalse(new File(certificationsDir(), rearName).exists());

        // Set the issue date, then clear it.
        f.issueDateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this is 15 January 2020.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> f.issueDateClearButton.getVisibility() == View.VISIBLE);
        // The stored value begins with the date as yyyyMMdd.
        assertTrue(column(id, "issueDate").startsWith("20200115"));
        assertEquals(f.dateFormat.format(new GregorianCalendar(2020, 0, 15).getTime()),
                f.issueDateText.getText().toString());
        f.issueDateClearButton.performClick();
        waitFor(() -> f.issueDateClearButton.getVisibility() == View.GONE);
        assertNull(column(id, "issueDate"));
        // Clearing empties both the column and the shown text.
        assertEquals("", f.issueDateText.getText().toString());

        // The row deleted while it shows leaves the screen empty.
        app().getContentResolver().delete(
                android.content.ContentUris.withAppendedId(app.billing.upgrade.FenveTixContract.CertificationsContract.uri, id),
                null, null);
        // Runs the queued reload, after which the deleted row leaves no front photo.
        ShadowLooper.idleMainLooper();
        assertNull(f.frontPhoto);
    }
}
