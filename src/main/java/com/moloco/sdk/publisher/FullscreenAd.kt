// Stand-in for the SDK's interstitial and rewarded renderer: a full-screen dialog shows the bid
// response's text instead of rendering the ad.
package com.moloco.sdk.publisher

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/**
 * Keeps the loaded bid response as content and shows it in a full-screen dialog over the activity
 * it was created with. isRewarded adds video and reward events.
 */
class FullscreenAd internal constructor(
    private val activity: Activity,
    private val placementId: String,
    private val isRewarded: Boolean
) : AdLoad {
    private var content: String? = null
    private var dialog: Dialog? = null

    override fun load(bidResponse: String?, listener: AdLoad.Listener?) {
        if (bidResponse.isNullOrBlank()) {
            listener?.onAdLoadFailed(MolocoAdError(placementId, "No bid response"))
            return
        }
        content = bidResponse
        listener?.onAdLoadSuccess(MolocoAd(placementId))
    }

    fun show(listener: RewardedInterstitialAdShowListener) {
        // Without content, only onAdShowFailed is called and no dialog is made.
        val text = content ?: return listener.onAdShowFailed(MolocoAdError(placementId, "Not loaded"))
        val ad = MolocoAd(placementId)
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(TextView(context).apply {
                this.text = text
                setOnClickListener { listener.onAdClicked(ad) }
            })
            setOnDismissListener {
                // Dismissal counts as completion: completion and reward come first and hide comes
                // last, so the reward is reported before the ad closes.
                if (isRewarded) {
                    listener.onRewardedVideoCompleted(ad)
                    listener.onUserRewarded(ad)
                }
                listener.onAdHidden(ad)
            }
            show()
        }
        // This comes after dialog.show(), so success and then the video start precede any click or
        // dismissal.
        listener.onAdShowSuccess(ad)
        if (isRewarded) listener.onRewardedVideoStarted(ad)
    }

    fun destroy() {
        content = null
        // The dismiss listener is cleared first, so destroying a shown ad fires no hide or reward
        // events.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
    }
}
