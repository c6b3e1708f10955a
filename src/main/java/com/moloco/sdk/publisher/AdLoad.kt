/*
 * Defines the load contract shared by Banner and FullscreenAd and the callbacks they report
 * through. The rewarded show listener extends the banner one, so FullscreenAd uses a single
 * listener type for interstitials and rewarded ads alike.
 */
package com.moloco.sdk.publisher

interface AdLoad {
    fun load(bidResponse: String?, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

interface BannerAdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdHidden(molocoAd: MolocoAd)
    fun onAdClicked(molocoAd: MolocoAd)
}

interface RewardedInterstitialAdShowListener : BannerAdShowListener {
    fun onUserRewarded(molocoAd: MolocoAd)
    fun onRewardedVideoStarted(molocoAd: MolocoAd)
    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
}

class MolocoAd(val placementId: String)

class MolocoAdError(val placementId: String, val description: String)
