// Stand-in for the maker's framework class com.ei.utils.Log.
package com.ei.utils;

/** android.util.Log under one tag. */
public final class Log {
    private static final String TAG = "EI";

    private Log() {}

    public static void v(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void w(Throwable throwable) {
        android.util.Log.w(TAG, throwable);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
