/*
 * Drives one Moloco FullscreenAd for MAX. load applies MAX's privacy flags, creates an
 * interstitial or rewarded unit for the placement and loads the bid response into it. show then
 * shows whichever unit the last load created. The unit stays in fullscreenAd between calls, so
 * show and destroy always act on the latest load. The load and show listeners are built by
 * ApplovinCallbacks.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.Extensions.onAdLoadFailed
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.createFullscreenAdShowListener
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.createLoadListener
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError

/** Loads and shows interstitial or, for AdFormatType.REWARDED, rewarded ads. */
class ApplovinFullscreenAdapter(
    private val logger: AdapterLogger,
    private val adFormatType: AdFormatType
) {
    private var fullscreenAd: FullscreenAd? = null

    fun load(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxAdapterListener) {
        val placementId = parameters.thirdPartyAdPlacementId
        logger.log(adFormatType, placementId.toString())
        // Runs first, so Moloco.privacySettings holds this request's consent flags before anything
        // is created or loaded.
        setPrivacy(parameters)

        val adUnit = if (adFormatType == AdFormatType.REWARDED) {
            Moloco.createRewardedInterstitial(activity, placementId)
        } else {
            Moloco.createInterstitial(activity, placementId)
        }
        // This is assigned even when null. A failed create therefore drops the previous unit, and
        // a later show reports failure instead of showing an old ad.
        fullscreenAd = adUnit
        if (adUnit == null) {
            // Moloco returns null for a null or blank placement id, e.g. " ".
            onAdLoadFailed(listener, MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        adUnit.load(parameters.bidResponse, createLoadListener(logger, listener, adFormatType))
    }

    fun show(listener: MaxAdapterListener, reward: MaxReward? = null) {
        logger.log(adFormatType, "show")
        val showListener = createFullscreenAdShowListener(logger, listener, adFormatType, reward)
        // With no unit, the failure still goes through the show listener, so MAX hears it as an
        // ordinary display failure.
        fullscreenAd?.show(showListener) ?: showListener.onAdShowFailed(MolocoAdError("", "No ad loaded"))
    }

    fun destroy() {
        fullscreenAd?.destroy()
    }
}
