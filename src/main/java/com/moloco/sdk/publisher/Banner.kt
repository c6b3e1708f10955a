// Stand-in for the SDK's banner renderer: it shows the bid response's text instead of rendering the ad.
package com.moloco.sdk.publisher

import android.content.Context
import android.widget.TextView

/**
 * A TextView that is itself the ad view. load fills it, and attaching to or detaching from a
 * window reports show and hide to adShowListener.
 */
class Banner internal constructor(context: Context, private val placementId: String) : TextView(context), AdLoad {
    var adShowListener: BannerAdShowListener? = null
    private var ad: MolocoAd? = null

    override fun load(bidResponse: String?, listener: AdLoad.Listener?) {
        // A null or whitespace-only response fails without touching the text or ad.
        if (bidResponse.isNullOrBlank()) {
            listener?.onAdLoadFailed(MolocoAdError(placementId, "No bid response"))
            return
        }
        text = bidResponse
        val loaded = MolocoAd(placementId)
        ad = loaded
        // The handler reads adShowListener on each click, so a listener set after load still
        // receives clicks.
        setOnClickListener { adShowListener?.onAdClicked(loaded) }
        listener?.onAdLoadSuccess(loaded)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val loaded = ad
        if (loaded == null) {
            adShowListener?.onAdShowFailed(MolocoAdError(placementId, "Not loaded"))
        } else {
            adShowListener?.onAdShowSuccess(loaded)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A banner that was never loaded, or was destroyed, reports no hide.
        ad?.let { adShowListener?.onAdHidden(it) }
    }

    fun destroy() {
        text = null
        ad = null
        adShowListener = null
        setOnClickListener(null)
    }
}
