/*
 * Shows an image together with a checkbox and treats the pair as one Checkable item. The layout
 * takes every touch itself and blocks focus to its children. As a result, the checkbox changes
 * only through setChecked, toggle, setCheckable and setEnabled. The item counts as checked only
 * while the checkbox is visible, and the image's color filter gives the pressed and disabled
 * looks.
 */
package com.zenbevo.android.apps.divelogbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbevo.android.lib.photo.R;

public class CheckableImageView extends RelativeLayout implements Checkable {

    public RelativeSizeImageView imageView;
    public CheckBox checkBox;

    public CheckableImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Each constructor calls this once the children are inflated. Scale type and aspect ratio are
     * read from attrs only outside the layout editor; without attrs the image keeps its defaults.
     */
    public final void initView(Context context, AttributeSet attrs) {
        inflate(context, 2131492987, this);
        // Children never take focus, so keyboard focus stays on the item as a whole.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        imageView = (RelativeSizeImageView) findViewById(R.id.imageView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        if (attrs != null && !isInEditMode()) {

            // The android:scaleType value is matched against ScaleType ordinals in the loop below;
            // if no ordinal matches, the image's scale type stays unchanged.
            int scaleTypeId = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "scaleType",
                    3
            );
            for (ImageView.ScaleType scaleType : ImageView.ScaleType.values())
                if (scaleType.ordinal() == scaleTypeId)
                    imageView.setScaleType(scaleType);

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.checkable_image_view);

            // Index 0 is the first attribute of the styleable, and when it is absent the ratio
            // defaults to 1.
            float aspectRatio = array.getFloat(0, 1);
            imageView.setAspectRatio(aspectRatio);
            array.recycle();
        }
    }

    /**
     * Returning true sends every touch to this layout's own handling, so the checkbox never
     * receives taps directly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void dispatchSetPressed(boolean pressed) {

        // A disabled image keeps the gray filter set by setEnabled, because pressing does not
        // replace it. An enabled image is darkened by a multiply filter while pressed, and the
        // filter is cleared on release.
        if (!imageView.isEnabled()) {
            // do nothing
        } else if (pressed) {
            imageView.setColorFilter(
                    getResources().getColor(2131099777),
                    PorterDuff.Mode.MULTIPLY
            );
        } else {
            imageView.setColorFilter(null);
        }
        super.dispatchSetPressed(pressed);
    }

    @Override
    public boolean isChecked() {
        // A hidden checkbox counts as unchecked even when its own state is checked.
        return checkBox.getVisibility() == VISIBLE && checkBox.isChecked();
    }

    public void setCheckable(boolean checkable) {
        // Clearing the check first means an item made uncheckable stays unchecked if it is made
        // checkable again later.
        if (!checkable) {
            checkBox.setChecked(false);
        }
        checkBox.setVisibility((checkable)? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        imageView.setEnabled(enabled);
        checkBox.setEnabled(enabled);

        // Enabling clears any filter. Disabling grays the image and unchecks it, so a disabled
        // item stays unchecked until setChecked is called again.
        if (enabled) {
            imageView.setColorFilter(null);
        } else {
            imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            setChecked(false);
        }
    }

    @Override
    public void toggle() {
        // While the checkbox is hidden, toggle does nothing, which matches isChecked.
        if (checkBox.getVisibility() == VISIBLE) {
            checkBox.toggle();
        }
    }
}
