/*
 * An ImageView whose measured height is its measured width times aspectRatio. The ratio is read
 * from layout attributes by each constructor or set in code; setAspectRatio itself does not
 * request a new layout.
 */
package com.zenbevo.android.apps.divelogbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbevo.android.apps.divelogbook.R;

public class RelativeSizeImageView extends ImageView {
	/** アスペクト比 */
    public float aspectRatio = 1;
    
    /**
     * @see {@link ImageView#ImageView(Context)}
     */
	public RelativeSizeImageView(final Context context) {
		super(context);
		loadAttributes(context, null);
	}

	/**
     * @see {@link ImageView#ImageView(Context,AttributeSet)}
     */
	public RelativeSizeImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	/**
     * @see {@link ImageView#ImageView(Context,AttributeSet,int)}
     */
	public RelativeSizeImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(context, attrs);
	}

	/**
     * @see {@link ImageView#ImageView(Context,AttributeSet,int,int)}
     */
	public RelativeSizeImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(context, attrs);
		
	}
	
	/**
	 * 属性を読み込む。
	 * @param context Context
	 * @param attrs 属性
	 */
	public final void loadAttributes(final Context context, final AttributeSet attrs) {
		// With no attributes, or in the layout editor preview, the ratio stays at its default of
		// 1.
		if (attrs == null || isInEditMode()) {
			// nothing to do
			return;
		}
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.checkable_image_view);
        // Reads index 0 of the styleable as a float, falling back to 1 when the layout does not
        // set it.
        this.aspectRatio = typedArray.getFloat(0, 1f);
		// The TypedArray must be recycled once its values are read.
		typedArray.recycle();
	}
	
	/**
	 * アスペクト比を設定する。
	 * @param aspectRatio アスペクト比
	 */
	public void setAspectRatio(final float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	
	/**
	 * アスペクト比を返す。
	 * @return アスペクト比
	 */
	public float getAspectRatio() {
		return this.aspectRatio;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure still runs so ImageView does its own measuring, but the
		// setMeasuredDimension call below replaces its result.
		super.onMeasure(widthMeasureSpec, (int) (widthMeasureSpec * aspectRatio));
		// Width is the size part of the parent's spec, whatever its mode. For example, width 300
		// with ratio 0.75 gives height 225, with fractions truncated toward zero.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * aspectRatio);
		setMeasuredDimension(width, height);
	}
}
