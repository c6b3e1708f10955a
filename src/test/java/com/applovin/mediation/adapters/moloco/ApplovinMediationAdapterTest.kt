/*
 * Runs the adapter end to end under Robolectric with mocked MAX parameters and listeners, checking
 * which MAX callbacks each format produces and in what order. JUnit builds a new instance per
 * test, so each test gets a fresh activity and an initialized adapter, and initialize also sets
 * Moloco's application context. maxParameters and tapAndDismissLatestDialog are top-level and are
 * also used by MaxHostExample.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.MolocoAdError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.any
import org.mockito.Mockito.inOrder
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoMoreInteractions
import org.mockito.Mockito.withSettings
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Only the placement id and bid response are stubbed; every other getter returns Mockito's
 * default.
 */
fun maxParameters(placementId: String?, bidResponse: String?): MaxAdapterResponseParameters =
    mock(MaxAdapterResponseParameters::class.java).also {
        `when`(it.thirdPartyAdPlacementId).thenReturn(placementId)
        `when`(it.bidResponse).thenReturn(bidResponse)
    }

fun tapAndDismissLatestDialog() = ShadowDialog.getLatestDialog().apply {
    // Child 0 of the content frame is the TextView that FullscreenAd set as the dialog content,
    // and clicking it fires onAdClicked.
    findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
    dismiss()
    // Dialog delivers its dismiss callback through the main looper, so the looper must be idled
    // for the hide, completion and reward events to arrive.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class ApplovinMediationAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val initialized = mock(MaxAdapter.OnCompletionListener::class.java)
    private val adapter = ApplovinMediationAdapter(mock(AppLovinSdk::class.java)).apply {
        initialize(mock(), activity, initialized)
    }

    @Test
    fun mrecLoadsShowsIsClickedLogsAndIsDestroyed() {
        verify(initialized).onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
        val listener = mock(MaxAdViewAdapterListener::class.java)
        adapter.loadAdViewAd(maxParameters("mrec", "<ad/>"), MaxAdFormat.MREC, activity, listener)
        val view = ArgumentCaptor.forClass(View::class.java)
        verify(listener).onAdViewAdLoaded(view.capture())

        activity.setContentView(view.value)
        // Running the looper lets the view attach, and Banner reports show success from
        // onAttachedToWindow.
        shadowOf(Looper.getMainLooper()).idle()
        verify(listener).onAdViewAdDisplayed()
        view.value.performClick()
        verify(listener).onAdViewAdClicked()
        assertEquals(listOf("initialize", "Mrec mrec", "Mrec "), ShadowLog.getLogsForTag("ApplovinAdapter").map { it.msg }.take(3))

        // Ad-view hidden and show-failure events are not forwarded.
        activity.setContentView(View(activity))
        // This listener is built directly, because a loaded Banner only ever reports success on
        // attach.
        ApplovinCallbacks.createBannerShowListener(AdapterLogger(), listener, AdFormatType.MREC)
            .onAdShowFailed(MolocoAdError("mrec", "failed"))
        adapter.onDestroy()
        view.value.performClick()
        // Replacing the content detaches the banner, which raises onAdHidden. With the direct
        // failure and the click after onDestroy, none of these may reach the listener.
        verifyNoMoreInteractions(listener)
    }

    @Test
    fun firstMatchingListenerTypeWins() {
        // The mock implements both the ad-view and the interstitial listener, and only the ad-view
        // load callback may be called on it.
        val listener = mock(
            MaxAdViewAdapterListener::class.java,
            withSettings().extraInterfaces(MaxInterstitialAdapterListener::class.java)
        )
        adapter.loadAdViewAd(maxParameters("banner", "<ad/>"), MaxAdFormat.BANNER, activity, listener)
        verify(listener).onAdViewAdLoaded(any())
        verifyNoMoreInteractions(listener)
    }

    @Test
    fun bannerLoadErrors() {
        val listener = mock(MaxAdViewAdapterListener::class.java)
        // Moloco creates no unit for a blank id, and the test expects INVALID_CONFIGURATION.
        adapter.loadAdViewAd(maxParameters(" ", "<ad/>"), MaxAdFormat.BANNER, activity, listener)
        verify(listener).onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
        // LEADER goes through as AdFormatType.BANNER. An empty bid response is one that
        // Banner.load rejects, and it is expected as NO_FILL.
        adapter.loadAdViewAd(maxParameters("leader", ""), MaxAdFormat.LEADER, activity, listener)
        verify(listener).onAdViewAdLoadFailed(MaxAdapterError.NO_FILL)
    }

    @Test
    fun interstitialLoadsShowsIsClickedAndHidden() {
        val listener = mock(MaxInterstitialAdapterListener::class.java)
        // This show comes before any load, so fullscreenAd is null and the adapter's own failure
        // path must give AD_DISPLAY_FAILED.
        adapter.showInterstitialAd(maxParameters("interstitial", null), activity, listener)
        verify(listener).onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)

        adapter.loadInterstitialAd(maxParameters("interstitial", "<ad/>"), activity, listener)
        // Only the listener reaches show, so the null bid response here has no effect.
        adapter.showInterstitialAd(maxParameters("interstitial", null), activity, listener)
        tapAndDismissLatestDialog()
        // show reports success after dialog.show(), the tap comes next, and the hide waits for the
        // dismiss.
        inOrder(listener).apply {
            verify(listener).onInterstitialAdLoaded()
            verify(listener).onInterstitialAdDisplayed()
            verify(listener).onInterstitialAdClicked()
            verify(listener).onInterstitialAdHidden()
        }
    }

    @Test
    fun rewardedAdRewardsTheUserBeforeItIsHidden() {
        val listener = mock(MaxRewardedAdapterListener::class.java)
        adapter.loadRewardedAd(maxParameters("rewarded", "<ad/>"), activity, listener)
        adapter.showRewardedAd(maxParameters("rewarded", null), activity, listener)
        tapAndDismissLatestDialog()
        // Video start follows display inside show, and completion and reward precede hide inside
        // the dismiss listener.
        inOrder(listener).apply {
            verify(listener).onRewardedAdLoaded()
            verify(listener).onRewardedAdDisplayed()
            verify(listener).onRewardedAdVideoStarted()
            verify(listener).onRewardedAdClicked()
            verify(listener).onRewardedAdVideoCompleted()
            verify(listener).onUserRewarded(any())
            verify(listener).onRewardedAdHidden()
        }
    }
}
