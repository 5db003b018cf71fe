/*
 * Wraps the Mobile Ads SDK in one shared helper that loads and shows interstitial, rewarded and
 * banner ads. Callers get it from getInstance, call onInit once the screen exists, and then call
 * the show methods. The ad objects live in public fields, so callers can replace them. It also
 * extends AdListener, so a subclass can act as the interstitial listener.
 */
package com.quanorex.pipeflow

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

open class MCAdmob : AdListener() {

    var mRewardedAd : RewardedAd? = null

     var mInterstitialAd : InterstitialAd? = null

    companion object {
        private var instance : MCAdmob? = null
        /**
         * Creates the instance on the first call and returns that same one afterward.
         */
        fun getInstance(): MCAdmob {
            if (instance == null) {
                instance = MCAdmob()
            }
            return instance!!
        }
    }

    fun onInit(context: Context, adListener: AdListener ,adView : AdView, adUnitID : String, live: Boolean, rewardedAdLoadCallback : RewardedAdLoadCallback ){
        // SDK setup runs only on the first call. Each call creates the interstitial for the
        // context, listener and unit ID passed in.
        if (mInterstitialAd == null){
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID")
        }
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd?.adUnitId = adUnitID
        mInterstitialAd?.adListener = adListener

        // Created once and kept across calls, always with ConstantApp.rewardUnitID rather than
        // adUnitID.
        if (mRewardedAd == null) {
            mRewardedAd = RewardedAd(context, ConstantApp.rewardUnitID)
        }
        var adRequest : AdRequest

        // A non-live call adds a test device ID to the request, and that one request then loads
        // all three ads.
        if (live){
            adRequest = AdRequest.Builder().build()
        } else {
            adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build()
        }

        mInterstitialAd?.loadAd(adRequest)
        mRewardedAd?.loadAd(adRequest, rewardedAdLoadCallback)
        adView.loadAd(adRequest)
    }



    fun showInterstitialAd(){
        if (mInterstitialAd?.isLoaded!!){
            mInterstitialAd?.show()
        } else {
            // Nothing to show: handled as a close, so the listener loads the next one and the page goes on.
            mInterstitialAd?.adListener?.onAdClosed()
        }
    }

    /**
     * Does nothing if no rewarded ad exists; adCallback receives the show events.
     */
    fun showRewardedAd(activityContext : Activity, adCallback : RewardedAdCallback){
        mRewardedAd?.show(activityContext, adCallback)
    }
}
