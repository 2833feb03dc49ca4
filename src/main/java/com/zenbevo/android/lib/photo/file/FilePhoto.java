package com.zenbevo.android.lib.photo.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A photo of one image file. Its key is the file's absolute path, so two photos of one file are
 * equal.
 */
public class FilePhoto extends Photo {
    /** The image file. */
    public final File file;

    /**
     * @throws FileNotFoundException when the file does not exist
     */
    public FilePhoto(File file) throws FileNotFoundException {
        super(file.getAbsolutePath());
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        this.file = file;
    }

    /**
     * Adds an image of the given size in pixels.
     */
    public void a(int pixels) {
        b(pixels);
    }

    /**
     * Returns this photo's image that loads the file at the given size in pixels, adding it first
     * if the photo has none of that size.
     */
    public Image b(int pixels) {
        synchronized (images) {
            for (Image image : images) {
                if (image.width == pixels) {
                    return image;
                }
            }
        }
        Image image = new FileImage(file, pixels);
        addImage(image);
        return image;
    }

    /**
     * The image of a file, decoded scaled down by a power of two as long as its width stays at
     * least the requested pixels.
     */
    public static class FileImage extends Image {
        public final File file;

        public FileImage(File file, int pixels) {
            super(file.toURI(), pixels, pixels);
            this.file = file;
        }

        @Override
        public Bitmap loadBitmap() throws IOException {
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + file);
            }
            // The largest power-of-two sample size that keeps the width at or above the request.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + file);
            }
            return bitmap;
        }
    }
}
