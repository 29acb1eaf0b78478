/*
 * An outlined MaterialButton that stores a Link and shows its label; the constructor sets its
 * colours from the app's resources, and setSkinTheme replaces text and outline colour with the
 * skin's text colour.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.skin.SkinThemeHelper;
import com.google.android.material.button.MaterialButton;

/**
 * A link drawn as an outlined button showing the link's label; a skin gives its text and outline
 * colour.
 */
public class LinkView extends MaterialButton {
    private Link link;

    public LinkView(Context context) {
        this(context, null);
    }

    public LinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int main = ContextCompat.getColor(context, R.color.main);
        setAllCaps(false);
        setTextColor(main);
        setStrokeColor(ColorStateList.valueOf(main));
        // A one-dp outline in px, rounded: 1 at density 1.0 and 3 at density 2.75.
        setStrokeWidth(Math.round(getResources().getDisplayMetrics().density));
        setBackgroundColor(ContextCompat.getColor(context, R.color.background_alt));
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
        // A null link clears the text.
        setText(link != null ? link.getLabel() : null);
    }

    public void setSkinTheme(SkinThemeHelper.SkinTheme skinTheme) {
        // The outline follows the text colour, as in the constructor; the background colour stays.
        setTextColor(skinTheme.getTextColor());
        setStrokeColor(ColorStateList.valueOf(skinTheme.getTextColor()));
    }
}
