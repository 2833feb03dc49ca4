/*
 * Follows a guide signature from start to finish. Tapping the signature area on the form starts
 * SignActivity, a stroke drawn on its pad is saved, a background thread writes the PNG and stores
 * its file name in the log's guideSign column, and on resume the form shows the image. Robolectric
 * only records the started intent, so the test builds SignActivity from that same intent to keep
 * its extras.
 */
package app.certification.photo.edit;

import static app.certification.photo.list.TestHosts.addLog;
import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.billing.upgrade.SignImageCache;

import com.zenbevo.android.apps.divelogbook.FenveTixActivity;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.SignActivity;
import com.zenbevo.android.apps.divelogbook.view.HandWritingView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A guide's signature drawn on SignActivity is stored as a PNG and shown on the form. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Before
    public void freshSignCache() {
        // Clears the static cache so the image shown at the end comes from this test's file, not
        // from a cache left by an earlier test.
        SignImageCache.instance = null;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds one touch event whose down time and event time are both the current uptime, with
        // no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawnSignatureIsStoredAndShown() throws Exception {
        addLog("placeName", "Izu", "siteName", "Ito");
        // The form's loads run inline. Writing the PNG still happens on its own thread, which is
        // why waitFor is needed later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FenveTixActivity.class)
                .putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", 1);
        // The controller is kept so the page activity can be paused and resumed after signing.
        ActivityController<FenveTixActivity> pages = Robolectric.buildActivity(FenveTixActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        View form = EditLogTest.form(pages.get());

        // The click starts nothing for real. The shadow only records the intent, which the next
        // line takes off the queue.
        form.findViewById(R.id.guideSignatureProgressView).performClick();
        Intent signIntent = shadowOf(pages.get()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), signIntent.getComponent().getClassName());

        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        ShadowLooper.idleMainLooper();
        HandWritingView pad = sign.findViewById(R.id.signPad);
        // Down, move and up together make one stroke, from (10,10) through (60,40) to (90,20).
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
        touch(pad, MotionEvent.ACTION_UP, 90, 20);
        sign.findViewById(R.id.button_sign_save).performClick();
        // Saving finishes SignActivity straight away, before the file exists.
        assertTrue(sign.isFinishing());

        // The PNG is written by a background thread.
        waitFor(() -> EditLogTest.stored(1, "guideSign") != null);
        String name = EditLogTest.stored(1, "guideSign");
        // The file sits in the app's files directory under "signs", named exactly as in the
        // column.
        assertTrue(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "signs"), name).isFile());

        // Pausing and resuming makes the same form view reload the log, so the form variable still
        // points at the view being shown.
        pages.pause().resume();
        ShadowLooper.idleMainLooper();
        ImageView shown = form.findViewById(R.id.guideSignatureResultView);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
