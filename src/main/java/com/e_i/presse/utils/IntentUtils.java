package com.e_i.presse.utils;

import android.content.Context;
import android.content.Intent;

import com.ei.EIApplication;

/**
 * Intent checks.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * @return whether an installed activity can handle the intent
     */
    public static boolean isIntentSafe(Intent intent) {
        Context context = EIApplication.getApplication();
        return context != null && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
