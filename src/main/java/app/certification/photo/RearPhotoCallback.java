/*
 * Completes a rear-photo load started by PhotoDetailFragment.updatePhotos. Success shows the
 * bitmap, swaps the add button for the delete and camera buttons, and records photo as rearPhoto,
 * which lets a tap open the viewer. Failure shows a broken-image icon with the add and camera
 * buttons, hides delete and leaves rearPhoto unset, so a later update loads the file again.
 */
package app.certification.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.file.FilePhoto;

public class RearPhotoCallback implements Image.LoadBitmapCallback {

        public final PhotoDetailFragment fragment;
        public final FilePhoto photo;

        public RearPhotoCallback(
                final PhotoDetailFragment fragment, final FilePhoto photo) {
            this.fragment = fragment;
            this.photo = photo;
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            fragment.rearImageView.setImageBitmap(bitmap);
            fragment.rearProgressBar.setVisibility(View.GONE);
            fragment.rearAddButton.setVisibility(View.GONE);
            fragment.rearDeleteButton.setVisibility(View.VISIBLE);
            fragment.rearCameraButton.setVisibility(View.VISIBLE);
            fragment.rearPhoto = photo;

        }

        @Override
        public void onError(Throwable throwable) {
            fragment.rearImageView.setImageResource(R.drawable.ic_broken_image_black);
            fragment.rearProgressBar.setVisibility(View.GONE);
            fragment.rearAddButton.setVisibility(View.VISIBLE);
            fragment.rearDeleteButton.setVisibility(View.GONE);
            fragment.rearCameraButton.setVisibility(View.VISIBLE);
        }
    }
