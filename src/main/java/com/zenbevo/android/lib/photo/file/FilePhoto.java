/*
 * Wraps one existing image file as a Photo keyed by its absolute path. Images are created on
 * demand, one per pixel size, each pointing at the same file URI. Lookups and additions go through
 * the inherited images list, and a lookup locks that list while it scans it.
 */
package com.zenbevo.android.lib.photo.file;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.Photo;

import java.io.File;
import java.io.FileNotFoundException;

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
        // The key is computed before the check because the super call must come first; for a
        // missing file the exception is thrown after that.
        super(file.getAbsolutePath());
        // isFile is false for a directory as well as a missing path, so both throw.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        this.file = file;
    }

    /**
     * Adds an image of the given size in pixels.
     */
    public void addImageOfSize(int pixels) {
        // The returned image is dropped, so this only ensures the size exists.
        getImageOfSize(pixels);
    }

    /**
     * Returns this photo's image that loads the file at the given size in pixels, adding it first
     * if the photo has none of that size.
     */
    public Image getImageOfSize(int pixels) {
        synchronized (images) {
            for (Image image : images) {
                // Matches by width alone, since every image made here is square (pixels by
                // pixels).
                if (image.width == pixels) {
                    return image;
                }
            }
        }
        // For example, getImageOfSize(200) on a new photo adds a 200x200 image, and a second call
        // returns that same object.
        Image image = new Image(file.toURI(), pixels, pixels);
        addImage(image);
        return image;
    }
}
