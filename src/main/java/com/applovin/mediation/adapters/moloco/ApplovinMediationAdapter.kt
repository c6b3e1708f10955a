/*
 * Implements MAX's adapter interfaces by routing each call to one of three per-format helpers that
 * share one logger. Banners and MRECs go to the banner adapter, and interstitial and rewarded ads
 * each go to their own ApplovinFullscreenAdapter. initialize must run first, since it stores the
 * application context in Moloco that the SDK's services read. setPrivacy copies MAX's consent
 * flags into Moloco's global settings, where later bid request parameters pick them up by default.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.PrivacySettings
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Moloco

/** The class MAX builds with its SDK and calls. */
class ApplovinMediationAdapter(sdk: AppLovinSdk) :
    MaxAdapter, MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    private val logger = AdapterLogger()
    private val bannerAdapter = ApplovinBannerAdapter(logger, sdk)
    /**
     * Each helper holds a single unit, so separate instances let an interstitial and a rewarded ad
     * be loaded at once without one replacing the other.
     */
    private val interstitialAdapter = ApplovinFullscreenAdapter(logger, AdFormatType.INTERSTITIAL)
    private val rewardedAdapter = ApplovinFullscreenAdapter(logger, AdFormatType.REWARDED)

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        logger.log("initialize")
        // Success is reported at once with no wait, because Moloco.initialize only stores the
        // application context.
        Moloco.initialize(activity)
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
    }

    override fun getSdkVersion() = "1.0.0"

    override fun getAdapterVersion() = "1.0.0.0"

    override fun isBeta() = false

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        // Any format other than MREC, such as LEADER, is treated as a banner.
        val adFormatType = if (adFormat == MaxAdFormat.MREC) AdFormatType.MREC else AdFormatType.BANNER
        bannerAdapter.load(parameters, adFormat, activity, listener, adFormatType)
    }

    override fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) =
        interstitialAdapter.load(parameters, activity, listener)

    /**
     * Shows the unit from the last load, in the activity that load was given.
     */
    override fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) =
        interstitialAdapter.show(listener)

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) =
        rewardedAdapter.load(parameters, activity, listener)

    /**
     * Only rewarded shows pass a reward; interstitial shows use show's null default.
     */
    override fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) =
        rewardedAdapter.show(listener, MaxRewardImpl.createDefault())

    override fun onDestroy() {
        bannerAdapter.destroy()
        interstitialAdapter.destroy()
        rewardedAdapter.destroy()
    }
}

/** Hands MAX's consent flags to the SDK, which puts them into its bid requests. */
internal fun setPrivacy(parameters: MaxAdapterParameters) {
    // Each call replaces the whole object, so usPrivacy goes back to null. A null flag from MAX is
    // passed on as unknown.
    Moloco.privacySettings = PrivacySettings(
        isUserConsent = parameters.hasUserConsent(),
        isAgeRestrictedUser = parameters.isAgeRestrictedUser,
        isDoNotSell = parameters.isDoNotSell,
    )
}
