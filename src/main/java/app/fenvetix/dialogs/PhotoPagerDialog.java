package app.fenvetix.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.Photo;
import com.zenbevo.android.lib.photo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Near full-screen pager over a list of photos, starting at initialPosition. The dialog title
 * follows the current photo's label.
 */
public class PhotoPagerDialog extends DialogFragment {

    private static final String ARG_PHOTOS = "param1";
    private static final String ARG_INITIAL_POSITION = "initialPosition";

    public ViewPager pager;

    public ArrayList<Photo> photos;
    public int initialPosition;
    public int dialogWidth;

    @Override
    public void onDestroyView() {
        // Removes the page listener added when the view was built.
        pager.removeOnPageChangeListener(pageChangeListener);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState ) {
        View view = inflater.inflate(2131492919, container, false);

        pager = (ViewPager) view.findViewById(2131296492);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);

        pager.setCurrentItem(initialPosition, false);

        if (null != getDialog()) {
            // initialPosition must be a valid index into photos, or this get throws.
            getDialog().setTitle(photos.get(initialPosition).label);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // photos is a new list copied from the serialized collection, so later changes to that
            // collection do not reach the pager.
            photos = new ArrayList<Photo>((Collection<Photo>) getArguments().getSerializable(ARG_PHOTOS));
            initialPosition = getArguments().getInt(ARG_INITIAL_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The window takes 95% of the screen in each direction, e.g. 1080 px wide gives 1026.
            // That width also drives the image choice in each page.
            int windowWidth = (int) (dm.widthPixels * 0.95);
            int windowHeight = (int) (dm.heightPixels * 0.95);

            params.width = windowWidth;
            params.height = windowHeight;
            window.setAttributes(params);

            dialogWidth = windowWidth;
        }
    }

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the title on the label of the photo at the selected position.
            if (null != getDialog()) {
                getDialog().setTitle(photos.get(position).label);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class PhotoPagerAdapter extends PagerAdapter
    {
        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = LayoutInflater.from(PhotoPagerDialog.this.getContext()).inflate(2131492948, container, false);
            final ImageView imageView = (ImageView) view.findViewById(2131296637);
            final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

            Photo photo = photos.get(position);

            // use the last image narrower than three times the dialog width
            Image selected = photo.getLastImage();
            // With dialogWidth 1026 the limit is 3078 px, and images without a width never
            // qualify. If none qualifies, the last image is used. While dialogWidth is still 0, no
            // positive width passes.
            for (Image image : photo.getImages()) {
                if (null != image.width
                   	&& image.width < dialogWidth * 3) {
                    selected = image;
                }
            }

            // Either callback hides the spinner. A failed load shows a fixed fallback image
            // instead.
            selected.requestBitmap(new Image.LoadBitmapCallback() {
                /**
                 * called on loaded bitmap from Image url
                 *
                 * @param loadedBitmap loaded bitmap
                 */
                @Override
                public void onLoaded(Bitmap loadedBitmap) {
                    imageView.setImageBitmap(loadedBitmap);
                    progressBar.setVisibility(View.GONE);
                    imageView.invalidate();
                }

                /**
                 * called when cannot load image at Image url
                 *
                 * @param error error from loading opreation
                 */
                @Override
                public void onError(Throwable error) {
                    imageView.setImageResource(2131230890);
                    progressBar.setVisibility(View.GONE);
                    imageView.invalidate();
                }
            });

            // The page view itself is the key handed back to the pager, which is why the match
            // check compares view and object with equals.
            container.addView(view);
            return view;
        }

        /**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned when the page was created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned when the page was created.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
