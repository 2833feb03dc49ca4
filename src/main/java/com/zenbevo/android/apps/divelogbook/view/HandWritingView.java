/*
 * Lets the user draw freehand strokes onto an off-screen bitmap. Touch events build a Path in view
 * coordinates. ACTION_DOWN starts it, creating a view-sized bitmap if none is set. ACTION_MOVE
 * extends it with quadratic curves through midpoints. ACTION_UP paints the finished path into the
 * bitmap through the shared canvas field and then resets it. onDraw shows the bitmap plus the path
 * still being drawn, so a stroke is visible before it is committed. setBitmap and getBitmap copy
 * on the way in and out, so callers' bitmaps are not drawn on, and onSizeChanged enlarges the
 * bitmap when the view outgrows it.
 */
package com.zenbevo.android.apps.divelogbook.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * パス描画機能を持ったView
 *
 */
public class HandWritingView extends View {
	/** デフォルトの線の幅 */
	private static final float DEFAULT_STROKE_WIDTH = 6;
	
    /**
     * Drawing surface owned by the view; canvas targets it, so every time this field is replaced
     * canvas.setBitmap must be called again.
     */
    public Bitmap bitmap;
    /**
     * Stroke currently being drawn, in view coordinates; it is written into bitmap only on
     * ACTION_UP and emptied afterwards.
     */
    public final Path path = new Path();
    public final Paint paint = new Paint();
    /**
     * Canvas bound to bitmap and used only to commit finished strokes; onDraw receives its own
     * canvas from the framework.
     */
    public final Canvas canvas = new Canvas();
    /**
     * End point of the last accepted touch sample; the next curve segment uses it as its control
     * point.
     */
    public float lastX;
    public float lastY;
    
    /**
     * @see View#View(Context)
     */
    public HandWritingView(Context context) {
        super(context);
        // Each constructor ends in initPaint, so the pen is set up however the view is created or
        // inflated.
        initPaint();
    }

    /**
     * @see View#View(Context,AttributeSet)
     */
    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * @see View#View(Context,AttributeSet,int)
     */
    public HandWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    
    /**
     * Sets up anti-aliased strokes with round caps and joins, a width of DEFAULT_STROKE_WIDTH
     * pixels, and a colour taken from the theme.
     */
    public final void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeJoin(Join.ROUND);

        final TypedValue typedValue = new TypedValue();
        final Theme theme = getContext().getTheme();
        // The theme attribute is resolved through references, and the resulting resourceId is then
        // read as a colour resource.
        theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        setPenColor(getResources().getColor(typedValue.resourceId));
        setPenWidth(DEFAULT_STROKE_WIDTH);
    }
    
    /**
     * 編集中のビットマップを返す。
     * @return 編集中のビットマップ
     */
    public Bitmap getBitmap() {
    	// リサイクル済みビットマップを返さない
    	return (this.bitmap == null || this.bitmap.isRecycled()) ? null : this.bitmap.copy(Config.ARGB_8888, true);
    }
    
    /**
     * 編集中のビットマップを設定する。
     * <p>指定されたBitmapは変更されない。
     * @param bitmap 編集中のビットマップ
     */
    public void setBitmap(final Bitmap bitmap) {
        // The previous bitmap is recycled before it is replaced; copies handed out earlier by
        // getBitmap are separate bitmaps and are unaffected.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        if (bitmap != null) {
            // 指定されたBitmapが変更されないようコピーする。
            this.bitmap = bitmap.copy(Config.ARGB_8888, true);
        } else {
            this.bitmap = null;
        }
        // Clearing the path drops any half-drawn stroke, so it is not painted onto the new bitmap.
        this.path.reset();
        this.canvas.setBitmap(this.bitmap);
    	invalidate();
    }
    
    /**
     * 手書き線の色を設定する。
     * @param color 手書き線の色
     */
    public void setPenColor(final int color) {
    	paint.setColor(color);
    }
    
    /**
     * 手書き線の太さを設定する。
     * @param width 手書き線の太さ
     */
    public void setPenWidth(final float width) {
    	paint.setStrokeWidth(width);
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
    	// 編集されたBitmapを設定
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // The path is drawn only while a bitmap exists, so nothing shows until setBitmap or
            // the first ACTION_DOWN provides one.
            canvas.drawBitmap(bitmap, 0, 0, null);
        	// 描画中のpathを設定
            canvas.drawPath(path, paint);
    	}
    }
    
    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a bitmap there is nothing to resize; ACTION_DOWN later creates one at the
        // then-current view size.
        if ((this.bitmap == null) || this.bitmap.isRecycled()) {
        	// Bitmapが未設定
        	return;
        }
        // The bitmap only grows. For example, a 300x200 bitmap in a 250x400 view becomes 300x400,
        // and the extra width is kept so earlier strokes are not cropped.
        if (w > this.bitmap.getWidth() || h > this.bitmap.getHeight()) {
        	// オリジナルより大きい場合
        	final int pixelWidth = this.bitmap.getWidth();
        	final int pixelHeight = this.bitmap.getHeight();
        	
        	// 縦、横の大きな方に合わせる。既存のピクセルの値を変更しない為に、widthなど低い値に合わせる必要はない。
        	final Bitmap newBitmap = Bitmap.createBitmap(Math.max(this.bitmap.getWidth(), w), Math.max(this.bitmap.getHeight(), h), Config.ARGB_8888);

        	// 既存のピクセルをコピー
        	final int[] pixels = new int[pixelWidth * pixelHeight * 4];
        	// Copies the old pixels into the top-left corner of the new bitmap, using the old
        	// width as the stride for both reading and writing.
        	this.bitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
        	newBitmap.setPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
        	
        	// 参照を変更
        	this.bitmap = newBitmap;
        	// Rebinding the canvas makes later ACTION_UP strokes land on the enlarged bitmap.
        	this.canvas.setBitmap(this.bitmap);
        }
    }
	
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final float startX = event.getX();
                final float startY = event.getY();
            	// Creates a view-sized bitmap on the first touch when none was set, so drawing
            	// works without ever calling setBitmap.
            	if (this.bitmap == null) {
            		// Bitmapが未設定の場合は、自動的に作成する。
            		this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                	canvas.setBitmap(this.bitmap);
            	}
                // Starts a new contour at the touch point and records that point as the last
                // sample.
                path.moveTo(startX, startY);
                lastX = startX;
                lastY = startY;
                break;

            case MotionEvent.ACTION_MOVE:
                final float moveX = event.getX();
                final float moveY = event.getY();

                // 一定の距離移動しない場合は線を書かない
                float dx = Math.abs(moveX - lastX);
                float dy = Math.abs(moveY - lastY);
                // Samples closer than 4 on both axes are skipped, and lastX/lastY keep the older
                // point. For example, from (10,10) a move to (12,13) is ignored, while a move to
                // (12,15) is accepted.
                if (dx >= 4 || dy >= 4) {
                    // 中点を使用
                    path.quadTo(lastX, lastY, (moveX + lastX) / 2f, (moveY + lastY) / 2f);
                    lastX = moveX;
                    lastY = moveY;
                    invalidate();
                }
                break;

            // Finishes the stroke with one more half-segment toward the lift point, then commits
            // the whole path to the bitmap.
            case MotionEvent.ACTION_UP:
                final float finishX = event.getX();
                final float finishY = event.getY();
                // 中点を使用
                path.quadTo(lastX, lastY, (finishX + lastX) / 2f, (finishY + lastY) / 2f);
                canvas.drawPath(path, paint);
                // After it is committed, the path is emptied so onDraw no longer draws it on top
                // of the bitmap.
                path.reset();
                invalidate();
                break;

            // A cancelled gesture leaves the path in place. The next ACTION_DOWN adds a new
            // contour to it, and the next ACTION_UP commits both together.
            case MotionEvent.ACTION_CANCEL:
            	// do nothing
                break;

            default:
                break;
        }

        // Returning true for every action keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }
}
