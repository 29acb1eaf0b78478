package com.e_i.presse.view.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.skin.SkinThemeHelper;

/**
 * A link drawn as a bordered button showing the link's label; a skin gives its text and border
 * colour.
 */
public class LinkView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();
    private int strokeWidth;
    private int strokeColor;
    private Link link;

    public LinkView(Context context) {
        this(context, null);
    }

    public LinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        int padding = Math.round(10 * density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        strokeColor = ContextCompat.getColor(context, R.color.main);
        strokeWidth = Math.round(density);
        background.setCornerRadius(2 * density);
        background.setColor(ContextCompat.getColor(context, R.color.background_alt));
        background.setStroke(strokeWidth, strokeColor);
        setBackground(background);
        setTextColor(strokeColor);
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
        setText(link != null ? link.getLabel() : null);
    }

    public void setSkinTheme(SkinThemeHelper.SkinTheme skinTheme) {
        strokeColor = skinTheme.getTextColor();
        background.setStroke(strokeWidth, strokeColor);
        setTextColor(strokeColor);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        background.setStroke(strokeWidth, strokeColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }
}
