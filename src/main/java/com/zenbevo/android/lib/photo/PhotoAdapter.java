/*
 * Adapts a list of Photo objects to an AdapterView. Each row shows a photo's first image, and when
 * showFooter is true one extra loading row follows the last photo. getView either starts an
 * asynchronous bitmap load and returns a placeholder built by createLoadingView, or inflates the
 * item layout and fills its ImageView. It uses the cached bitmap, or the no_image drawable after a
 * load error. Load callbacks record errors by position and call notifyDataSetChanged, so the list
 * asks for the row again and finds the bitmap through the image's soft reference.
 */
package com.zenbevo.android.lib.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAdapter extends BaseAdapter {

	/**
	 * Layout inflated for each photo row; the loading placeholder also inflates it, hidden, so the
	 * placeholder is sized like a real row.
	 */
	public final int itemLayoutId;
	public final int imageViewId;
	public final Context context;
	public final List<Photo> photos = new ArrayList<Photo>();
	public boolean showFooter = true;
    /**
     * Load failures are keyed by list position, not by photo; a position with an entry shows
     * no_image and is not loaded again.
     */
    public final Map<Integer, Throwable> errors = new HashMap<Integer, Throwable>();

	/**
	 * @param context {@link Context}.
	 * @param itemLayoutId 項目のレイアウトID
	 * @param imageViewId 画像を表示するImageViewのID
	 */
	public PhotoAdapter(final Context context, final int itemLayoutId, final int imageViewId) {
        this.context = context;
		this.itemLayoutId = itemLayoutId;
		this.imageViewId = imageViewId;
	}
	
	@Override
    public int getViewTypeCount() {
		// There are two view types only when the footer exists, so convertView reuse keeps footer
		// rows and photo rows apart.
		return this.showFooter ? 2 : 1;
	}
	
	@Override
    public int getItemViewType(int position) {
		// The position just past the last photo is the footer, type 1; every other position is
		// type 0.
		return position == this.photos.size() ? 1 : 0;
	}
	
	@Override
    public int getCount() {
		// For example, 3 photos with the footer give 4 rows: positions 0-2 are photos and 3 is the
		// footer.
		return this.photos.size() + (this.showFooter ? 1 : 0);
	}

	@Override
    public long getItemId(final int position) {
		return position;
	}

	@Override
    public Object getItem(final int position) {
		if (getItemViewType(position) == 0) {
			return this.photos.get(position);
		}
		// The footer position has no item.
		return null;
	}
	
	/**
	 * 表示時に呼ばれる。
	 * <p>
	 * デフォルトでは何もしない。
	 * @param position 位置
	 * @param convertView コンバートView
	 * @param parent 親View
	 */
	public void onBindView(final int position, final View convertView, final ViewGroup parent) {
		// do nothing by default
	}

	@Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The footer is always a fresh loading view, and convertView is not reused for it.
		if (getItemViewType(position) == 1) {
			// Footer
            return createLoadingView();
		}
		
        // The photo must hold at least one image, since getFirstImage returns null when it has
        // none.
        final Image image = ((Photo) getItem(position)).getFirstImage();
        final Throwable error = this.errors.get(position);
        
        final Bitmap bitmap = image.bitmapRef.get();
        // With no cached bitmap and no recorded error, a load is requested; repeated getView calls
        // during the load only add more callbacks to the running task.
        if (error == null && bitmap == null) {
            // 画像を読み込み中
            image.requestBitmap(new Image.LoadBitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Refreshing the list makes getView run again for the row, which then reads
                    // the bitmap through bitmapRef.
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    errors.put(position, e);
                    notifyDataSetChanged();
                }
            });
            // A convertView that is already a placeholder is reused; any other view is replaced
            // with a new placeholder.
            final View ret = (convertView instanceof MyFrameLayout) ? convertView : createLoadingView();
            return ret;
        }
		
        final View ret;
        // Placeholders are never reused for a finished row; a fresh item layout is inflated
        // instead.
        if ((convertView == null) || (convertView instanceof MyFrameLayout)) {
			final LayoutInflater inflator = LayoutInflater.from(this.context);
			// コンテナを初期化
			ret = inflator.inflate(this.itemLayoutId, parent, false);
		} else {
			ret = convertView;
		}
        final ImageView imageView = (ImageView) ret.findViewById(imageViewId);
        // A recorded error wins even if a bitmap is cached for the image.
        if (error != null) {
            // エラーを表現
            imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.no_image));
        } else {
            // 画像を設定
            imageView.setImageBitmap(bitmap);
        }
		// Subclasses receive the filled row to bind extra content; the placeholder path and the
		// footer skip this hook.
		onBindView(position, ret, parent);
		
		return ret;
	}
	
	/**
	 * Photoロード中のViewを生成
	 * @return ロード中のView
	 */
    public final View createLoadingView() {
        // The MyFrameLayout type marks the view as a placeholder, so getView can tell it apart
        // from an inflated row.
        final MyFrameLayout loadingContainer = new MyFrameLayout(context);
        final AbsListView.LayoutParams loadingContainerLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingContainer.setLayoutParams(loadingContainerLayoutParams);
        final LayoutInflater inflator = LayoutInflater.from(context);
        final View loadingContent = inflator.inflate(itemLayoutId,
                loadingContainer, false);
        // INVISIBLE rather than GONE keeps the layout's space, so the placeholder is as tall as a
        // real row.
        loadingContent.setVisibility(View.INVISIBLE);
        loadingContainer.addView(loadingContent);
        
        final ProgressBar progressBar = new ProgressBar(context);
        final FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner is centred over the hidden content.
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        loadingContainer.addView(progressBar);

        return loadingContainer;
    }
	
	/**
	 * The frame layout for loading.
	 */
	public static class MyFrameLayout extends FrameLayout {
        public MyFrameLayout(Context context) {
			super(context);
		}
	}
}
