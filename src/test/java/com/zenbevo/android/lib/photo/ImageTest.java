/*
 * Checks how Image loads bitmaps under Robolectric. request() registers a callback that records
 * "loaded" or the Throwable, then idles the main looper so the task's result reaches the callback.
 * The AsyncTask itself runs inline through the overridden executor. The test shows that a failed
 * load reports again on a second request, and that an Image written and read back through Java
 * serialization still loads.
 */
package com.zenbevo.android.lib.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The image loads that every photo grid and pager rests on. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Requests the bitmap and returns what the callback heard: "loaded" or the error. */
    private static List<Object> request(Image image) {
        List<Object> heard = new ArrayList<>();
        image.requestBitmap(new Image.LoadBitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                heard.add("loaded");
            }

            @Override
            public void onError(Throwable cause) {
                heard.add(cause);
            }
        });
        // Without this idle the callback would not have run yet, and the list would come back
        // empty.
        ShadowLooper.idleMainLooper();
        return heard;
    }

    @Test
    public void aFailedLoadIsTriedAgainAndARestoredImageLoads() throws Exception {
        // Each task runs on the calling thread, and only the delivery of its result waits for the
        // idle inside request().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Image missing = new Image(new File(folder.getRoot(), "missing.png").toURI(), 40, 30);
        assertEquals(1, request(missing).size());
        // Exactly one callback per request: the missing file's error is reported again on the
        // second call rather than being dropped.
        assertEquals(1, request(missing).size());

        File file = folder.newFile("photo.png");
        // A black 40 by 30 RGB PNG is written with the JDK's ImageIO so that the file exists
        // before the Image that points at it is made.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Image(file.toURI(), 40, 30));
        }
        // Reading the Image back needs Image to be Serializable, and the restored copy must still
        // be able to load its bitmap.
        Image restored = (Image) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(List.of("loaded"), request(restored));
    }
}
