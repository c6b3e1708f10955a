/*
 * Collects the inputs for one bid request: publisher, app and ad unit identity, the ad shape asked
 * for, an optional floor and the privacy flags. privacySettings defaults to Moloco's global
 * settings as read when the params are built, so setPrivacy must run before construction for a
 * request to carry MAX's flags.
 */
package com.moloco.sdk.adapter

import android.app.Activity
import com.moloco.sdk.publisher.Moloco

class BidRequestParams(
    val activity: Activity,
    val publisherId: String,
    val platformId: String,
    val region: String?,
    val country: String?,
    val displayManagerName: String,
    val displayManagerVersion: String,
    val adUnitId: String,
    val adUnitName: String,
    val bidFloor: Double?,
    val adType: AdType,
    val userId: String?,
    val privacySettings: PrivacySettings = Moloco.privacySettings,
)

sealed class AdType {
    class Banner(val wDp: Int, val hDp: Int) : AdType()
    object Interstitial : AdType()
    object Rewarded : AdType()
}

/** A null flag is unknown. */
data class PrivacySettings(
    val isUserConsent: Boolean? = null,
    val isAgeRestrictedUser: Boolean? = null,
    val isDoNotSell: Boolean? = null,
    val usPrivacy: String? = null,
)
