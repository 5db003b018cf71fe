/*
 * Drives MainActivity under Robolectric through its WebView's "jsObj" JavaScript bridge and checks
 * the ads MCAdmob holds, with ad loads and shows running as tasks posted to the main looper. Each
 * test starts from a freshly launched activity with MCAdmob's static instance cleared. idle() runs
 * the posted ad tasks, and closeAd() moves the clock past the five seconds an ad stays open so its
 * close callbacks fire. The page's answer is read back as the last JavaScript the WebView
 * evaluated.
 */
package com.quanorex.pipeflow

import android.content.pm.Signature
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import java.time.Duration
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    lateinit var activity: MainActivity

    // Launches MainActivity as a fresh process would: no MCAdmob yet, and the package signed as an installer signs it.
    @Before
    fun start() {
        // Clears MCAdmob's static instance by reflection so each test starts without ads left from
        // an earlier test.
        MCAdmob::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .getInternalMutablePackageInfo("com.quanorex.pipeflow").signatures = arrayOf(Signature("00"))
        launch()
    }

    /**
     * setup() runs create, start and resume; tests also call launch() mid-test to get a second
     * activity while MCAdmob keeps its instance.
     */
    private fun launch() { activity = Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun idle() = shadowOf(getMainLooper()).idle()

    // The user closes the shown ad.
    private fun closeAd() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))

    private fun bridge(method: String, vararg args: Any) {
        val jsObj = shadowOf(activity.webview).getJavascriptInterface("jsObj")
        // Invokes the first public method with that name, as the page's script would, so overloads
        // are not told apart and args must fit its parameters.
        jsObj.javaClass.methods.first { it.name == method }.invoke(jsObj, *args)
    }

    /**
     * Null until the activity evaluates any JavaScript.
     */
    private val page get() = shadowOf(activity.webview).lastEvaluatedJavascript

    @Test
    fun startLoadsPageBridgeAndAds() {
        // The rewarded ad already reports loaded without idle(), so its load ran during launch;
        // onStopAds and onFinishedWatch are only checked not to throw.
        assertEquals("file:///android_asset/pipeflow/index.html", shadowOf(activity.webview).lastLoadedUrl)
        assertTrue(activity.webview.settings.javaScriptEnabled)
        activity.assets.open("pipeflow/index.html").close()
        bridge("onStopAds")
        bridge("onFinishedWatch", "10")
        val ads = MCAdmob.getInstance()
        assertEquals(ConstantApp.intersUnitID, ads.mInterstitialAd!!.adUnitId)
        assertTrue(ads.mRewardedAd!!.isLoaded)
    }

    @Test
    fun rewardedAdBlocksBackThenResumesPage() {
        val shown = MCAdmob.getInstance().mRewardedAd
        bridge("onStartAds")
        idle()
        activity.onBackPressed()
        assertEquals("Back press disabled!", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        closeAd()
        assertEquals("onResume(false);", page)
        assertFalse(activity.isLoadAds)
        val next = MCAdmob.getInstance().mRewardedAd!!
        assertNotSame(shown, next)
        assertTrue(next.isLoaded)
    }

    @Test
    fun rewardedAdErrorPaths() {
        bridge("onStartAds")
        idle()
        val failed = MCAdmob.getInstance().mRewardedAd
        // The page resumes at once, but the replacement ad loads only on the next idle().
        activity.adCallback!!.onRewardedAdFailedToShow(0)
        assertFalse(activity.isLoadAds)
        assertEquals("onResume(false);", page)
        idle()
        assertNotSame(failed, MCAdmob.getInstance().mRewardedAd)
        assertTrue(MCAdmob.getInstance().mRewardedAd!!.isLoaded)
        launch()
        bridge("onStartAds")
        idle()
        // A close with no earned reward sends nothing to the page, and the next onStartAds answers
        // straight away.
        activity.adCallback!!.onRewardedAdClosed()
        assertNull(page)
        bridge("onStartAds")
        assertEquals("onResume(false);", page)
    }

    @Test
    fun interstitialShowsWhenLoadedAndResumesPageOnClose() {
        // Showing clears isLoaded and closing reloads the same object; the third run forces
        // isLoaded false, so the page resumes at once and the ad reloads on idle().
        val ad = MCAdmob.getInstance().mInterstitialAd!!
        bridge("onStartAdsInter")
        idle()
        assertFalse(ad.isLoaded)
        closeAd()
        assertEquals("onResume(false);", page)
        assertTrue(ad.isLoaded)
        launch()
        bridge("onStartAdsInter")
        idle()
        closeAd()
        assertEquals("onResume(false);", page)
        launch()
        val failed = MCAdmob.getInstance().mInterstitialAd!!.apply { isLoaded = false }
        bridge("onStartAdsInter")
        assertEquals("onResume(false);", page)
        idle()
        assertTrue(failed.isLoaded)
    }

    @Test
    fun bannerShowsPlaceholder() {
        // The banner's load sets a colour background one looper turn later, so a ColorDrawable
        // means it loaded during launch.
        assertTrue(activity.adView.background is ColorDrawable)
    }

    @Test
    fun backWithNoAdOpenFinishes() {
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showRewardedAdUsesGivenCallback() {
        var opened = false
        MCAdmob.getInstance().showRewardedAd(activity, object : RewardedAdCallback() {
            override fun onRewardedAdOpened() { opened = true }
            override fun onUserEarnedReward(reward: RewardItem) {}
        })
        idle()
        assertTrue(opened)
    }
}
