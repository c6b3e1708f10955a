/*
 * Loads a Moloco banner-style ad for a MAX request and keeps the created unit so destroy can
 * release it. load picks the Moloco factory by MaxAdFormat, wires show and load listeners from
 * ApplovinCallbacks, then starts a load from the bid response.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.Extensions.onAdLoadFailed
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.createBannerShowListener
import com.applovin.mediation.adapters.moloco.ApplovinCallbacks.createLoadListener
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.Moloco

class ApplovinBannerAdapter(
    private val logger: AdapterLogger,
    private val applovinSdk: AppLovinSdk
) {
    private var bannerAd: Banner? = null

    fun load(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdapterListener,
        adFormatType: AdFormatType
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        logger.log(adFormatType, placementId.toString())
        setPrivacy(parameters)

        // MREC and LEADER have their own factories; every other format, BANNER included, gets the
        // standard banner.
        val adUnit = if (adFormat == MaxAdFormat.MREC) {
            Moloco.createMREC(activity, placementId)
        } else if (adFormat == MaxAdFormat.LEADER){
            Moloco.createBannerTablet(activity, placementId)
        } else {
            Moloco.createBanner(activity, placementId)
        }

        // With no unit there is nothing to load, so MAX gets INVALID_CONFIGURATION and any
        // previously stored banner is dropped from bannerAd.
        if (adUnit == null) {
            onAdLoadFailed(listener, MaxAdapterError.INVALID_CONFIGURATION)
            bannerAd = null
            return
        }

        applovinSdk.getUserIdentifier()

        // set ad listeners
        adUnit.adShowListener = createBannerShowListener(logger, listener, adFormatType)
        // The unit is passed as bannerAd so that, on success, this view reaches onAdViewAdLoaded
        // for ad view listeners.
        adUnit.load(parameters.bidResponse, createLoadListener(logger, listener, adFormatType, bannerAd = adUnit))
        bannerAd = adUnit
    }

     /**
      * Does nothing when load has not stored a unit.
      */
     fun destroy() {
        bannerAd?.destroy()
    }


}
