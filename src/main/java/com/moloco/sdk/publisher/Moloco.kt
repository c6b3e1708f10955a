/*
 * Holds the SDK's global state, the application context and the privacy settings, and creates ad
 * units. initialize must run before any service reads applicationContext, since that lateinit
 * property throws until it is set. The fullscreen adapter reports a null unit as
 * INVALID_CONFIGURATION.
 */
package com.moloco.sdk.publisher

import android.app.Activity
import android.content.Context
import com.moloco.sdk.adapter.PrivacySettings

object Moloco {
    internal lateinit var applicationContext: Context

    /** The privacy flags that bid requests carry unless their caller gives others. */
    var privacySettings = PrivacySettings()

    fun initialize(context: Context) {
        // Stores the application context rather than the given one, so an activity passed in is
        // not kept alive.
        applicationContext = context.applicationContext
    }

    fun createBanner(activity: Activity, placementId: String?) = unit(placementId) { Banner(activity, it) }

    fun createBannerTablet(activity: Activity, placementId: String?) = unit(placementId) { Banner(activity, it) }

    fun createMREC(activity: Activity, placementId: String?) = unit(placementId) { Banner(activity, it) }

    fun createInterstitial(activity: Activity, placementId: String?) =
        unit(placementId) { FullscreenAd(activity, it, isRewarded = false) }

    fun createRewardedInterstitial(activity: Activity, placementId: String?) =
        unit(placementId) { FullscreenAd(activity, it, isRewarded = true) }

    /** No unit is created for a null or blank placement id. */
    private fun <T> unit(placementId: String?, create: (String) -> T): T? =
        if (placementId.isNullOrBlank()) null else create(placementId)
}
