/*
 * Hands out a Typeface for each of the app's named text styles. Each call builds it through create
 * from a system family name and a style flag, and the class keeps no cache of its own. Light
 * styles use the light family. Medium and semi-bold styles use the medium family. Regular and bold
 * styles use the plain family, with the bold flag for bold.
 */
package com.e_i.presse.view.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's text styles. The brand fonts are not shipped, so each style maps to
 * the closest system sans-serif family.
 */
public final class TypefaceUtils {
    /**
     * Private constructor, since the class only offers static factories.
     */
    private TypefaceUtils() {
    }

    /**
     * Every style goes through this one call, so a change of family or flag here applies to all of
     * them.
     */
    private static Typeface create(String family, int style) {
        return Typeface.create(family, style);
    }

    public static Typeface loadFranklinBold(Context context) {
        return create("sans-serif", Typeface.BOLD);
    }

    public static Typeface loadFranklinItalic(Context context) {
        return create("sans-serif", Typeface.ITALIC);
    }

    public static Typeface loadFranklinLight(Context context) {
        return create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface loadFranklinMedium(Context context) {
        return create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface loadFranklinRegular(Context context) {
        return create("sans-serif", Typeface.NORMAL);
    }

    /**
     * Unlike the other semi-bold styles, this one adds the bold flag on top of the medium family.
     */
    public static Typeface loadFranklinSemiBold(Context context) {
        return create("sans-serif-medium", Typeface.BOLD);
    }

    public static Typeface loadLiberationSansBold(Context context) {
        return create("sans-serif", Typeface.BOLD);
    }

    public static Typeface loadLiberationSansRegular(Context context) {
        return create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface loadMetropolisBold(Context context) {
        return create("sans-serif", Typeface.BOLD);
    }

    public static Typeface loadMetropolisSemiBold(Context context) {
        return create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface loadMontserratSemiBold(Context context) {
        return create("sans-serif-medium", Typeface.NORMAL);
    }
}
