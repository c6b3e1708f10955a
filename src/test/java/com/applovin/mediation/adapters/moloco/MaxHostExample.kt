/*
 * Drives every format through the adapter the way MAX would, without assertions, and logs what
 * comes back. printing() makes a mock listener whose default answer prints the call and remembers
 * the latest View argument, which is how the loaded banner view reaches adView. The run ends by
 * printing a bid request built from fixed parameters.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.os.Looper
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.AdType
import com.moloco.sdk.adapter.BidRequestParams
import com.moloco.sdk.adapter.generateBidRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.stubbing.Answer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays MAX's part: loads and shows each format through the adapter and prints each MAX listener call. */
@RunWith(RobolectricTestRunner::class)
class MaxHostExample {
    private var adView: View? = null

    private inline fun <reified T> printing(): T = mock(T::class.java, Answer<Any?> {
        println("MAX <- ${it.method.name}${it.arguments.joinToString(", ", "(", ")")}")
        // A call without a View argument keeps the earlier view, so adView stays set after later
        // callbacks.
        adView = it.arguments.filterIsInstance<View>().firstOrNull() ?: adView
        // Every method answers null, which suits the listeners' void methods.
        null
    })

    @Test
    fun run() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = ApplovinMediationAdapter(mock(AppLovinSdk::class.java))
        adapter.initialize(mock(), activity, printing())

        adapter.loadAdViewAd(maxParameters("mrec", "MREC ad"), MaxAdFormat.MREC, activity, printing())
        // adView holds the banner passed to onAdViewAdLoaded, and attaching it then idling prints
        // the displayed callback.
        activity.setContentView(adView)
        shadowOf(Looper.getMainLooper()).idle()
        adView!!.performClick()

        adapter.loadInterstitialAd(maxParameters("interstitial", "Interstitial ad"), activity, printing())
        adapter.showInterstitialAd(maxParameters("interstitial", null), activity, printing())
        tapAndDismissLatestDialog()
        adapter.loadRewardedAd(maxParameters("rewarded", "Rewarded ad"), activity, printing())
        adapter.showRewardedAd(maxParameters("rewarded", null), activity, printing())
        tapAndDismissLatestDialog()
        // An empty placement id, like the blank one in bannerLoadErrors, is expected to end in a
        // load failure instead of a view.
        adapter.loadAdViewAd(maxParameters("", "Banner ad"), MaxAdFormat.BANNER, activity, printing())
        adapter.onDestroy()

        runTest {
            // The parameters are region CA, country USA, floor 0.5 and a 320 by 50 banner, with no
            // user id and Moloco's current privacy settings.
            val params = BidRequestParams(
                activity, "publisher", "platform", "CA", "USA", "sdk", "1.0", "unit", "Banner", 0.5,
                AdType.Banner(320, 50), null
            )
            println(generateBidRequest(params).toString(2))
        }
    }
}
