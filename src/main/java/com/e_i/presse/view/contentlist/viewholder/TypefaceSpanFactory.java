/*
 * Makes spans that set a given typeface on the paint both when text is measured and when it is
 * drawn, so the measured size matches what is drawn with that typeface.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * Spans drawing their text with a given typeface.
 */
public final class TypefaceSpanFactory {
    /**
     * Private, so the class is used only through its static factory.
     */
    private TypefaceSpanFactory() {
    }

    public static MetricAffectingSpan createTypefaceSpan(final Typeface typeface) {
        return new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(@NonNull TextPaint paint) {
                apply(paint);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                apply(paint);
            }

            private void apply(Paint paint) {
                paint.setTypeface(typeface);
            }
        };
    }
}
