/*
 * A horizontal bar inflated from custom_toolbar_layout into this LinearLayout, holding a left
 * button, a label and a right button. Clicks on the bar and on each button go to one optional
 * listener, checked for null at click time, so it can be set or replaced after construction.
 * Setters change the label text and colour and the buttons' images; setLabelDrawableLeft loads a
 * picture by url through ImageLoadingUtils into a Target held by this view and makes it the
 * label's left drawable once loaded.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.e_i.presse.R;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A screen's top bar: a back button, a label and a right button, whose clicks go to the listener.
 */
public class CustomToolbar extends LinearLayout {
    public interface Listener {
        void userHasClickedOnToolbar();

        void userHasClickedOnRightButton();

        void userHasClickedOnBackButton();
    }

    private final ImageView leftButton;
    private final TextView label;
    private final ImageView rightButton;
    private Listener listener;
    /** Held here: Picasso keeps only a weak reference to its target. */
    private Target labelDrawableTarget;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given by the layout attributes is kept; only a bar without one gets the
        // default colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background));
        }
        // Inflated with attachToRoot true, so the layout's children become children of this bar
        // and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_toolbar_layout, this, true);
        leftButton = findViewById(R.id.toolbar_left_button);
        label = findViewById(R.id.toolbar_label);
        rightButton = findViewById(R.id.toolbar_right_button);
        setOnClickListener(v -> {
            if (listener != null) listener.userHasClickedOnToolbar();
        });
        leftButton.setOnClickListener(v -> {
            if (listener != null) listener.userHasClickedOnBackButton();
        });
        rightButton.setOnClickListener(v -> {
            if (listener != null) listener.userHasClickedOnRightButton();
        });
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getLabelText() {
        return label.getText().toString();
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    public void setToolbarTextColor(@ColorInt int color) {
        label.setTextColor(color);
    }

    public void setToolbarLeftButtonImage(Drawable drawable, @ColorInt int tintColor) {
        if (drawable != null) {
            // mutate keeps the tint from reaching other drawables that share the same state, such
            // as others loaded from the same resource; a null drawable clears the button.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, tintColor);
        }
        leftButton.setImageDrawable(drawable);
    }

    public void setToolbarRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setToolbarRightButtonImage(@DrawableRes int drawableId, String description) {
        rightButton.setImageResource(drawableId);
        rightButton.setContentDescription(description);
    }

    public void setToolbarRightButtonImageWithoutDescription(Drawable drawable) {
        rightButton.setImageDrawable(drawable);
        // Clearing the description drops one set earlier by setToolbarRightButtonImage.
        rightButton.setContentDescription(null);
    }

    /**
     * Loads the picto at url and shows it left of the label, sizeInDp square, paddingInDp from the
     * text and moved down by offsetInDp. A null or empty url removes it.
     */
    public void setLabelDrawableLeft(String url, int sizeInDp, int paddingInDp, int offsetInDp) {
        // dp values become px by the screen density, rounded: at density 2.0 a size of 12 dp gives
        // 24 px and an offset of 3 dp gives 6 px.
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(sizeInDp * density);
        int offset = Math.round(offsetInDp * density);
        label.setCompoundDrawablePadding(Math.round(paddingInDp * density));
        // The old picto is removed before any load, so while a new one loads, or if it fails, the
        // label shows none.
        label.setCompoundDrawables(null, null, null, null);
        if (url == null || url.isEmpty()) {
            // With no url there is nothing to load, and the previous target is released.
            labelDrawableTarget = null;
            return;
        }
        labelDrawableTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                // setCompoundDrawables uses the bounds as they are, so they are set first: a size
                // of 24 and offset of 6 place the picture from 6 to 30 px, moved down by the
                // offset.
                drawable.setBounds(0, offset, size, size + offset);
                label.setCompoundDrawables(drawable, null, null, null);
            }

            // A failed load leaves the label without a picto.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Loaded at size by size px; the picture reaches the label later through onBitmapLoaded,
        // after this method has returned.
        ImageLoadingUtils.loadFromUrlIntoTarget(url, size, size, labelDrawableTarget);
    }
}
