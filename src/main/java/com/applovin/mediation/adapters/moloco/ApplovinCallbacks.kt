/*
 * Translates Moloco load and show callbacks into calls on MAX adapter listeners. The factory
 * methods build anonymous Moloco listeners that log the ad format, then hand off to Extensions,
 * which picks the MAX callback by the listener's runtime type. The fullscreen show listener
 * forwards the four shared show events to a banner show listener and adds the reward events.
 * Listener types that no branch matches are ignored without error.
 */
package com.applovin.mediation.adapters.moloco

import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal object ApplovinCallbacks {

    /**
     * bannerAd defaults to null and is used only on load success, where only ad view listeners
     * receive it.
     */
    fun createLoadListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
        bannerAd: View? = null
    ): AdLoad.Listener {
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                Extensions.onAdLoadSuccess(maxAdListener, bannerAd)
            }

            /**
             * Every Moloco load error is reported to MAX as NO_FILL, and the Moloco error itself
             * is neither forwarded nor logged.
             */
            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                logger.log(adFormatType)
                Extensions.onAdLoadFailed(maxAdListener, MaxAdapterError.NO_FILL)
            }
        }
    }

    /**
     * This listener is also the delegate inside createFullscreenAdShowListener, so a change here
     * alters interstitial and rewarded display handling too.
     */
    fun createBannerShowListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
    ): BannerAdShowListener {
        return object : BannerAdShowListener{
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                Extensions.onAdShowSuccess(maxAdListener)
            }

            /**
             * Show failures become AD_DISPLAY_FAILED; onAdShowFailed has no ad view branch, so for
             * banners the failure is logged but not forwarded.
             */
            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                logger.log(adFormatType)
                Extensions.onAdShowFailed(maxAdListener, MaxAdapterError.AD_DISPLAY_FAILED)
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                Extensions.onAdHidden(maxAdListener)
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                Extensions.onAdClicked(maxAdListener)
            }

        }
    }

    /**
     * reward is passed unchanged to onUserRewarded, and is null when the caller supplies none.
     */
    fun createFullscreenAdShowListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
        reward: MaxReward? = null
    ): RewardedInterstitialAdShowListener {
        return object : RewardedInterstitialAdShowListener {
            /**
             * Built once per returned listener; the four show events below delegate to it, so they
             * are logged inside it rather than here.
             */
            private val defaultShowListener = createBannerShowListener(logger, maxAdListener, adFormatType)

            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                defaultShowListener.onAdShowSuccess(molocoAd)
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                defaultShowListener.onAdShowFailed(molocoAdError)
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                defaultShowListener.onAdHidden(molocoAd)
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                defaultShowListener.onAdClicked(molocoAd)
            }

            /**
             * The as? cast drops the event for listeners that are not rewarded listeners, such as
             * interstitial ones, while the log line is still written.
             */
            override fun onUserRewarded(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                (maxAdListener as? MaxRewardedAdapterListener)?.onUserRewarded(reward)
            }

            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                (maxAdListener as? MaxRewardedAdapterListener)?.onRewardedAdVideoStarted()
            }

            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                logger.log(adFormatType)
                (maxAdListener as? MaxRewardedAdapterListener)?.onRewardedAdVideoCompleted()
            }
        }
    }

    /**
     * Each function checks the listener types in the order written, so a listener that implements
     * several MAX interfaces gets only the first matching callback.
     */
    object Extensions {
        /**
         * For ad view listeners the loaded view is forwarded, which may be null if the caller did
         * not supply one.
         */
        fun onAdLoadSuccess(listener: MaxAdapterListener, bannerAd: View? = null) = when (listener) {
            is MaxAdViewAdapterListener -> listener.onAdViewAdLoaded(bannerAd)
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoaded()
            is MaxRewardedAdapterListener -> listener.onRewardedAdLoaded()
            else -> Unit
        }

        /**
         * Reached both from Moloco load failures and directly from ApplovinBannerAdapter when no
         * unit could be created.
         */
        fun onAdLoadFailed(listener: MaxAdapterListener, error: MaxAdapterError) = when (listener) {
            is MaxAdViewAdapterListener -> listener.onAdViewAdLoadFailed(error)
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoadFailed(error)
            is MaxRewardedAdapterListener -> listener.onRewardedAdLoadFailed(error)
            else -> Unit
        }

        fun onAdClicked(listener: MaxAdapterListener) = when (listener) {
            is MaxAdViewAdapterListener -> listener.onAdViewAdClicked()
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdClicked()
            is MaxRewardedAdapterListener -> listener.onRewardedAdClicked()
            else -> Unit
        }

        /**
         * No ad view branch exists, so a banner hidden event is logged but never reaches MAX.
         */
        fun onAdHidden(listener: MaxAdapterListener) = when (listener) {
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdHidden()
            is MaxRewardedAdapterListener -> listener.onRewardedAdHidden()
            else -> Unit
        }

        fun onAdShowFailed(listener: MaxAdapterListener, error: MaxAdapterError) = when (listener) {
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayFailed(error)
            is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayFailed(error)
            else -> Unit
        }

        /**
         * Reached from onAdShowSuccess of both the banner and the fullscreen show listeners.
         */
        fun onAdShowSuccess(listener: MaxAdapterListener) = when (listener) {
            is MaxAdViewAdapterListener -> listener.onAdViewAdDisplayed()
            is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayed()
            is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayed()
            else -> Unit
        }
    }
}
