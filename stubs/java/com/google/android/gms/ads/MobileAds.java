// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): SDK set-up; no ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

public class MobileAds {

    public static void initialize(Context context) {
    }

    // Lets ads in the page's own tags reach the SDK; with no SDK behind, nothing to register.
    public static void registerWebView(WebView webView) {
    }
}
