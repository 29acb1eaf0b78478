/*
 * A text view that takes a typeface and a base text size from XML attributes and can rescale its
 * text from that base. The constructors chain into readAttributes, which stores the base size.
 * setTextSizeWithZoom reads that base and sets a pixel size. Because the base is kept apart from
 * the current size, zoom calls do not add up.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.e_i.presse.R;
import com.e_i.presse.view.utils.TypefaceUtils;

public class CustomTextView extends AppCompatTextView {
    /**
     * Unscaled text size in pixels: taken from the XML attribute, or from the current size the
     * first time a zoom is applied. Zero means it has not been captured yet.
     */
    private float initialTextSizeDimension;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            Typeface typeface = null;
            // The integer at styleable index 1 selects one of eleven bundled typefaces. Zero or
            // any value outside 1 to 11 leaves typeface null, so the inherited typeface stays.
            switch (attributes.getInteger(1, 0)) {
                case 1:
                    typeface = TypefaceUtils.loadFranklinMedium(context);
                    break;
                case 2:
                    typeface = TypefaceUtils.loadFranklinSemiBold(context);
                    break;
                case 3:
                    typeface = TypefaceUtils.loadFranklinRegular(context);
                    break;
                case 4:
                    typeface = TypefaceUtils.loadFranklinBold(context);
                    break;
                case 5:
                    typeface = TypefaceUtils.loadFranklinLight(context);
                    break;
                case 6:
                    typeface = TypefaceUtils.loadMetropolisBold(context);
                    break;
                case 7:
                    typeface = TypefaceUtils.loadMetropolisSemiBold(context);
                    break;
                case 8:
                    typeface = TypefaceUtils.loadMontserratSemiBold(context);
                    break;
                case 9:
                    typeface = TypefaceUtils.loadLiberationSansRegular(context);
                    break;
                case 10:
                    typeface = TypefaceUtils.loadLiberationSansBold(context);
                    break;
                case 11:
                    typeface = TypefaceUtils.loadFranklinItalic(context);
                    break;
            }
            if (typeface != null) {
                setTypeface(typeface);
            }
            // The dimension at styleable index 0 becomes the base size, and the view's current
            // size is used when it is absent. The TypedArray must be recycled after use. Views
            // built in code with null attrs skip all of this.
            initialTextSizeDimension = attributes.getDimension(0, getTextSize());
            attributes.recycle();
        }
    }

    /**
     * A factor of zero or less resets to 1. Values above 2 are read as a percentage: 150 becomes
     * 1.5, so a 40px base gives 60px. Values from just above 0 up to 2 are used directly: 1.25 on
     * a 40px base gives 50px.
     */
    public void setTextSizeWithZoom(float textZoom) {
        if (textZoom <= 0) {
            textZoom = 1;
        } else if (textZoom > 2) {
            // value given as a percentage
            textZoom = textZoom / 100.0f;
        }
        // Without XML attributes the base is still 0, so the current size is captured once; later
        // calls scale from that saved value rather than from an already zoomed size.
        if (initialTextSizeDimension == 0) {
            initialTextSizeDimension = getTextSize();
        }
        // Pixels are used because the base size comes from getDimension or getTextSize, both in
        // px; sp here would scale it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (initialTextSizeDimension * textZoom));
    }
}
