/*
 * Completes a front-photo load started by PhotoDetailFragment.updatePhotos. On success it shows
 * the bitmap, hides the spinner, restores the camera button and records photo as the fragment's
 * frontPhoto. On failure it shows a broken-image icon but leaves frontPhoto unset, so the next
 * update loads the same file again.
 */
package app.certification.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.file.FilePhoto;

public class FrontPhotoCallback implements Image.LoadBitmapCallback {

        public final PhotoDetailFragment fragment;
        public final FilePhoto photo;

        public FrontPhotoCallback(
                final PhotoDetailFragment fragment, final FilePhoto photo) {
            this.fragment = fragment;
            this.photo = photo;
        }


        @Override
        public void onLoaded(Bitmap bitmap) {
            fragment.frontImageView.setImageBitmap(bitmap);
            fragment.frontProgressBar.setVisibility(View.GONE);
            fragment.frontCameraButton.setVisibility(View.VISIBLE);
            fragment.frontPhoto = photo;
        }

        @Override
        public void onError(Throwable throwable) {
            fragment.frontImageView.setImageResource(R.drawable.ic_broken_image_black);
            fragment.frontProgressBar.setVisibility(View.GONE);
            fragment.frontCameraButton.setVisibility(View.VISIBLE);
        }
    }
