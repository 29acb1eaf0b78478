/*
 * Wraps creation of an Android BlendModeColorFilter from a color and a blend mode in one static
 * call.
 */
package com.e_i.presse.extensions;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class BlendModeExtensions {

    public static BlendModeColorFilter createColorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
