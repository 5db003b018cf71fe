/*
 * Hosts a page from app assets in a WebView and links it to ads through the shared MCAdmob helper.
 * Page script calls the jsObj bridge to ask for a rewarded or interstitial ad. The bridge moves to
 * the UI thread and shows the ad. When the ad ends or can't be shown, the activity calls the
 * page's onResume(false). Fields here track the earned reward and whether a rewarded ad is on
 * screen.
 */
package com.quanorex.pipeflow

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Set when a reward is earned and cleared on close; it must be non-null at close for the page
    // to resume.
    var rewardItem : RewardItem? = null

    var adCallback : RewardedAdCallback? = null

    // True from the rewarded ad opening until it closes or fails to show; onBackPressed reads it.
    var isLoadAds = false

    // Used for the first rewarded load and for each reload after a close; both outcomes are
    // ignored, so a failed load just leaves isLoaded false.
    val adLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {

        }

        override fun onRewardedAdFailedToLoad(errorCode: Int) {

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Logs a Base64 SHA digest of each signing certificate; lookup or digest errors are
        // swallowed and startup goes on.
        try {
            val info: PackageInfo = packageManager.getPackageInfo(
                "com.quanorex.pipeflow",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        webview.loadUrl("file:///android_asset/pipeflow/index.html")
        webview.settings.javaScriptEnabled = true
        webview.settings.databaseEnabled = true
        webview.settings.allowFileAccess = true
        webview.settings.allowFileAccessFromFileURLs = true
        webview.settings.allowUniversalAccessFromFileURLs = true
        // Exposed to script as jsObj. The WebView calls these methods off the UI thread, so the ad
        // calls are posted with runOnUiThread.
        webview.addJavascriptInterface(object {
            @JavascriptInterface
            fun onStartAds() {
                Log.d("Log", "Starting Ads")
                runOnUiThread(Runnable {
                    callBackReward()
                })
            }

            @JavascriptInterface
            fun onStartAdsInter(){
                Log.d("Log", "Starting Ads")
                runOnUiThread{
                    MCAdmob.getInstance().showInterstitialAd()
                }
            }

            @JavascriptInterface
            fun onStopAds() {
                Log.d("Log", "onStopAds")
            }

            @JavascriptInterface
            fun onFinishedWatch(time: String) {
                Log.d("Log", "onFinishedWatch")
            }
        }, "jsObj")
        // An anonymous MCAdmob subclass works as the listener because MCAdmob extends AdListener;
        // live is true, so no test device is added.
        MCAdmob.getInstance().onInit(this, object : MCAdmob() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Loads the next interstitial, then resumes the page; showInterstitialAd also
                // calls this when nothing was loaded.
                val adRequest: AdRequest = AdRequest.Builder().build()
                MCAdmob.getInstance().mInterstitialAd?.loadAd(adRequest)
                // evaluateJavascript exists from KitKat on; older versions run the same call as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript("onResume(false);", null)
                } else {
                    webview.loadUrl("javascript:onResume(false);")
                }
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }
        }, adView, ConstantApp.intersUnitID, true, adLoadCallback)


    }

    // Shows the rewarded ad if one is loaded, or else resumes the page at once; it relies on
    // onInit having created the ad.
    fun callBackReward(){
        if (MCAdmob.getInstance().mRewardedAd!!.isLoaded) {
            adCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                    isLoadAds = true
                    Log.d("TAG", "The rewarded ad open.")
                }

                override fun onRewardedAdClosed() {
                    // A RewardedAd is shown only once, so a fresh one replaces it and starts
                    // loading.
                    MCAdmob.getInstance().mRewardedAd = RewardedAd(
                        this@MainActivity,
                        ConstantApp.rewardUnitID
                    )
                    MCAdmob.getInstance().mRewardedAd?.loadAd(AdRequest.Builder().build(), adLoadCallback)
                    // For example, closing the ad early leaves rewardItem null, so the page is not
                    // resumed here.
                    if (rewardItem != null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webview.evaluateJavascript("onResume(false);", null)
                        } else {
                            webview.loadUrl("javascript:onResume(false);")
                        }
                    }
                    // Reset after each close, so the next show starts with no reward and with back
                    // enabled.
                    isLoadAds = false
                    rewardItem = null
                    Log.d("TAG", "The rewarded closed.")
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    rewardItem = reward
                    Log.d("TAG", "The rewarded." + reward.amount + " " + reward.type)
                }

                // Handled as a close without reward, so a new ad is loaded; the page is resumed here.
                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    isLoadAds = false
                    onRewardedAdClosed()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webview.evaluateJavascript("onResume(false);", null)
                    } else {
                        webview.loadUrl("javascript:onResume(false);")
                    }
                }
            }
            MCAdmob.getInstance().mRewardedAd?.show(this, adCallback)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.evaluateJavascript("onResume(false);", null)
            } else {
                webview.loadUrl("javascript:onResume(false);")
            }
            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
        }
    }

    override fun onBackPressed() {
        // While a rewarded ad is open, back only shows a toast.
        if (isLoadAds){
            Toast.makeText(applicationContext, "Back press disabled!", Toast.LENGTH_SHORT).show()
        } else {
            finish()
            super.onBackPressed()
        }
        }
}
