package com.e_i.presse.helpers.dfpads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Listener of one ad view. A [LoadingListener], when given, hears whether the ad came or not.
 */
abstract class AdListenerBase @JvmOverloads constructor(private val loadingListener: LoadingListener? = null) : AdListener() {

    interface LoadingListener {
        fun onAdLoaded()
        fun onAdFailedToLoad()
    }

    override fun onAdLoaded() {
        loadingListener?.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        loadingListener?.onAdFailedToLoad()
    }
}
