package com.zenbevo.android.lib.photo.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FilePhotoTest {

    private static File png(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingFileThrows() throws Exception {
        new FilePhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none"));
    }

    @Test
    public void photosOfOneFileAreEqualAndOfTwoFilesNot() throws Exception {
        File card = png("card", 40, 30);
        assertEquals(new FilePhoto(card), new FilePhoto(new File(card.getParentFile(), "card")));
        assertNotEquals(new FilePhoto(card), new FilePhoto(png("other", 40, 30)));
    }

    @Test
    public void anImageLoadsTheFileScaledDownNoFurtherThanItsSize() throws Exception {
        FilePhoto photo = new FilePhoto(png("wide", 400, 200));
        photo.a(100);
        assertSame(photo.getFirstImage(), photo.b(100));
        Bitmap bitmap = photo.b(100).loadBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        assertEquals(400, photo.b(300).loadBitmap().getWidth());
    }
}
