// Stand-in for the rewarded ads of the Google Mobile Ads SDK (an ad service no registry here serves).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.SHOWN_MILLIS
import com.google.android.gms.ads.later

class RewardItem(val amount: Int, val type: String)

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
}

class RewardedAd(context: Context, adUnitId: String) {
    var isLoaded = false

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) = later {
        isLoaded = true
        callback.onRewardedAdLoaded()
    }

    /**
     * Here the ad closes itself 5 seconds after opening, granting one reward; real ads stay open
     * until the user closes them.
     */
    fun show(activity: Activity, callback: RewardedAdCallback?) = later {
        isLoaded = false
        callback!!.onRewardedAdOpened()
        later(SHOWN_MILLIS) {
            callback.onUserEarnedReward(RewardItem(1, "reward"))
            callback.onRewardedAdClosed()
        }
    }
}
