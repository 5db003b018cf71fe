/*
 * Holds the rewarded, banner and interstitial ad unit IDs as shared, mutable settings.
 */
package com.quanorex.pipeflow

object ConstantApp {

    var rewardUnitID = "YOUR_REWARDED_AD_UNIT_ID"

    var bannerUnitID = "YOUR_BANNER_AD_UNIT_ID"

    var intersUnitID = "YOUR_INTERSTITIAL_AD_UNIT_ID"

}
