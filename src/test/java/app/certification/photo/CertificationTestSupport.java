/*
 * Shared static helpers for the certification tests: they reach the Robolectric application, write
 * real PNG files, insert and read certification rows through the app's content provider, grant
 * storage, and answer a chooser. A typical order is png for a front file, insertCard naming that
 * file, grantStorage, then opening the screen. pick must come after the screen has started its
 * chooser, because it takes the next started-for-result intent.
 */
package app.certification.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.billing.upgrade.FenveTixContract;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Card images, rows and the picker app's answer for the certification tests. */
class CertificationTestSupport {

    static Application app() {
        // All helpers go through this application, so files and rows share the one sandbox
        // Robolectric builds for each test.
        return RuntimeEnvironment.getApplication();
    }

    static File certificationsDir() {
        // The tests treat this folder as holding one file per saved card, so its list().length
        // counts cards that have a file.
        return new File(app().getFilesDir(), "certifications");
    }

    /** Writes a PNG of the given size, as a camera or gallery app would leave it. */
    static File png(File file, int width, int height) throws IOException {
        // Creates the parent folders first, so writing into the certifications folder works even
        // before the app has made it.
        file.getParentFile().mkdirs();
        // A blank RGB image of the exact size, written by ImageIO as a real PNG that image
        // decoders accept.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Inserts a certification whose front photo is the given file name and returns its id. */
    static long insertCard(String frontFileName) {
        ContentValues values = new ContentValues();
        values.put("frontFileName", frontFileName);
        app().getContentResolver().insert(FenveTixContract.CertificationsContract.uri, values);
        // The id is looked up by frontFileName rather than taken from the insert's uri, so front
        // names must be unique among rows or the first match is returned.
        Cursor c = app().getContentResolver().query(FenveTixContract.CertificationsContract.uri,
                new String[]{"_id"}, "frontFileName = ?", new String[]{frontFileName}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** One column of a certification row, or null. */
    static String column(long id, String column) {
        Cursor c = app().getContentResolver().query(
                Uri.withAppendedPath(FenveTixContract.CertificationsContract.uri, String.valueOf(id)),
                new String[]{column}, null, null, null);
        // Returns null when no row has that id.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static int cardCount() {
        Cursor c = app().getContentResolver().query(FenveTixContract.CertificationsContract.uri,
                new String[]{"_id"}, null, null, null);
        // Counts every row, including rows whose front file is missing and which the grid leaves
        // out.
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The user allows storage access, which the picker asks for first. */
    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the chooser the screen started with the image the user picked. */
    static void pick(Activity activity, File picked) {
        // Takes the next intent the activity started for a result, so it must be the chooser; the
        // assertion fails the test otherwise.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // receiveResult finds the matching request by this intent and answers RESULT_OK with the
        // picked file's uri as data, as a gallery app would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
    }
}
