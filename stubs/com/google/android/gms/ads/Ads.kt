// Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): ads load and show on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

internal fun later(delayMillis: Long = 0, task: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(task, delayMillis)

// How long a shown ad stays open before the user closes it.
internal const val SHOWN_MILLIS = 5000L

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdOpened() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }
}

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener = AdListener()
    var isLoaded = false

    fun loadAd(request: AdRequest) = later {
        isLoaded = true
        adListener.onAdLoaded()
    }

    fun show() = later {
        isLoaded = false
        adListener.onAdOpened()
        // Closes by itself after SHOWN_MILLIS. In the real SDK the user closes it.
        later(SHOWN_MILLIS) { adListener.onAdClosed() }
    }
}

class AdView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    fun loadAd(request: AdRequest) = later { setBackgroundColor(Color.rgb(255, 193, 7)) }
}
