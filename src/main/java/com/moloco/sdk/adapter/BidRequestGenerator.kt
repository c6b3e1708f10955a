/*
 * Builds an ad bid request as a nested JSONObject from publisher parameters and from what the
 * screen, app, device, connection, privacy, location and user-agent services return. The suspend
 * function builds sections for app, device, a single impression, user and regs in that order. The
 * impression's banner and video sizes depend on the ad type. Private extensions turn connection
 * type, device type and nullable booleans into numbers or JSON null. Module-level JSONArrays
 * supply the fixed lists. Each service is a parameter with a default instance, so callers can pass
 * their own.
 */
package com.moloco.sdk.adapter

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ConnectionStatusService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ConnectionType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ScreenService

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Generates a bid request.
 */
suspend fun generateBidRequest(
    params: BidRequestParams,
    screenService: ScreenService = ScreenService(params.activity),
    appInfoService: AppInfoService = AppInfoService(),
    deviceInfoService: DeviceInfoService = DeviceInfoService(),
    connectionStatusService: ConnectionStatusService = ConnectionStatusService(),
    adPrivacyService: AdPrivacyService = AdvertisingId(),
    locationService: LocationService = LocationService(),
    userAgentService: UserAgentService = UserAgentService(),
): JSONObject = withContext(Dispatchers.Main) {
    // All building runs inside withContext(Dispatchers.Main), so each service is called on the
    // main dispatcher while the caller suspends. The id is a new random UUID on every call.
    JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("app", JSONObject().apply {
            // The name and version come from the service result, and the puts land on the app
            // object.
            appInfoService().apply {
                put("bundle", name)
                put("ver", version)
            }
            put("publisher", JSONObject().apply {
                put("id", params.publisherId)
                put("ext", JSONObject().apply {
                    put("platform_id", params.platformId)
                })
            })
        })
        // Each service is called once. Its result is reused, so screen feeds both the device
        // section and the impression sizes, and adPrivacy feeds dnt, lmt and ifa.
        val deviceInfo = deviceInfoService()
        val adPrivacy = adPrivacyService()
        // The limit-ad-tracking flag becomes 1 or 0 and is written to both dnt and lmt.
        val adTrackLimited = if (adPrivacy.isLimitAdTrackingEnabled) 1 else 0
        val screen = screenService()
        put("device", JSONObject().apply {
            deviceInfo.apply {
                put("carrier", mobileCarrier)
                // If there is no connection info or the type has no mapping, the value is 0.
                put("connectiontype", connectionStatusService.currentConnectionInfo()?.type.toOrtbConnectionType())
                put("devicetype", this.toOrtbDeviceType())
                put("dnt", adTrackLimited)
                put("lmt", adTrackLimited)
                put("ifa", adPrivacy.id)
                // The geo keys are all optional, so with no region, country or location the object
                // stays empty. A country sets type 2, but a location result then overwrites type
                // with 1. For example, country plus a location gives type 1 with lat and lon.
                put("geo", JSONObject().apply {
                    params.region?.let {
                        put("region", it)
                    }
                    params.country?.let {
                        put("country", it)
                        put("type", 2)
                    }
                    locationService()?.let {
                        put("type", 1)
                        // The location accuracy is cut to an Int, so 12.9 becomes 12.
                        put("accuracy", it.accuracy.toInt())
                        put("lat", it.lat)
                        put("lon", it.lon)
                    }
                })
                put("h", screen.heightPx)
                put("w", screen.widthPx)
                put("pxratio", screen.pxRatio)
                put("ppi", screen.dpi)
                put("make", manufacturer)
                put("model", model)
                put("hwv", hwVersion)
                put("os", os)
                put("osv", osVersion)
                put("ua", userAgentService())
                put("language", language)
                put("js", 1)
            }
        })
        put("imp", JSONArray().apply {
            put(JSONObject().apply {
                put("id", "1")
                put("secure", 1)
                put("displaymanager", params.displayManagerName)
                put("displaymanagerver", params.displayManagerVersion)
                put("tagid", params.adUnitId)
                // If no floor is given, both bidfloor and bidfloorcur are left out. If one is
                // given, the value is sent as a Float in USD.
                params.bidFloor?.let {
                    put("bidfloor", it.toFloat())
                    put("bidfloorcur", "USD")
                }
                put("ext", JSONObject().apply {
                    put("reward", if (params.adType is AdType.Rewarded) 1 else 0)
                    put("adunitname", params.adUnitName)
                })
                // Every non-banner type counts as interstitial, so instl is 1 for them.
                val isBanner = params.adType is AdType.Banner
                put("instl", if (isBanner) 0 else 1)
                // A banner uses its own dp size, for example 320 by 50 gives w 320 and h 50. Any
                // other type uses the full screen size in dp.
                val widthHeight = if (isBanner) {
                    params.adType.wDp to params.adType.hDp
                } else {
                    screen.let {
                        it.widthDp to it.heightDp
                    }
                }
                val position = if (isBanner) 0 else 7
                put("banner", JSONObject().apply {
                    put("id", "1")
                    put("btype", ExcludedOrtbBannerTypes)
                    put("api", SupportedOrtbAPIs)
                    put("mimes", SupportedMimeTypes)
                    put("format", JSONArray().apply {
                        put(JSONObject().apply {
                            put("w", widthHeight.first)
                            put("h", widthHeight.second)
                        })
                    })
                    put("w", widthHeight.first)
                    put("h", widthHeight.second)
                    put("pos", position)
                })
                // Only non-banner types get a video object, with the same size and position as the
                // banner object.
                if (!isBanner) {
                    put("video", JSONObject().apply {
                        put("api", SupportedOrtbAPIs)
                        put("companiontype", SupportedCompanionTypes)
                        put("mimes", SupportedMimeTypes)
                        put("protocols", SupportedOrtbProtocols)
                        put("placement", 5)
                        put("linearity", 1)
                        put("w", widthHeight.first)
                        put("h", widthHeight.second)
                        put("pos", position)
                    })
                }
                put("exp", 14400)
            })
        })
        put("tmax", 1000)
        put("user", JSONObject().apply {
            // A missing user id is written as JSON null, so the id key is always present.
            put("id", params.userId ?: JSONObject.NULL)
        })
        put("regs", JSONObject().apply {
            params.privacySettings.apply {
                // Each privacy flag goes through toOrtbRegsValue, so an unknown flag is sent as
                // JSON null and not left out.
                put("coppa", isAgeRestrictedUser.toOrtbRegsValue())
                put("ext", JSONObject().apply {
                    put("gdpr", isUserConsent.toOrtbRegsValue())
                    put("ccpa", isDoNotSell.toOrtbRegsValue())
                    put("us_privacy", usPrivacy)
                })
            }
        })
    }
}

/**
 * Any type not listed, including null, maps to 0.
 */
private fun ConnectionType?.toOrtbConnectionType() = when (this) {
    ConnectionType.Ethernet -> 1
    ConnectionType.WIFI -> 2
    ConnectionType.MobileUnknown -> 3
    ConnectionType.Mobile2g -> 4
    ConnectionType.Mobile3g -> 5
    ConnectionType.Mobile4g -> 6
    else -> 0
}

/**
 * A tablet gives 5, and any other device gives 1.
 */
private fun DeviceInfo.toOrtbDeviceType(): Int = if (isTablet) 5 else 1

/**
 * The return type is Any so one function can give both Int codes and JSONObject.NULL.
 */
private fun Boolean?.toOrtbRegsValue(): Any = when (this) {
    true -> 1
    false -> 0
    null -> JSONObject.NULL
}

// Constants.
private val SupportedOrtbAPIs = JSONArray().apply {
    // These arrays are built once per process, and the same instances go into every request.
    arrayOf(3, 5, 6, 7).forEach {
        put(it)
    }
}
private val ExcludedOrtbBannerTypes = JSONArray().apply {
    arrayOf(1, 4).forEach {
        put(it)
    }
}
private val SupportedCompanionTypes = JSONArray().apply {
    arrayOf(1, 2).forEach {
        put(it)
    }
}
private val SupportedMimeTypes = JSONArray().apply {
    arrayOf(
        "video/mp4", "video/3gpp", "video/3gpp2", "video/x-m4v", "video/quicktime"
    ).forEach {
        put(it)
    }
}
private val SupportedOrtbProtocols = JSONArray().apply {
    arrayOf(2, 3, 4, 5, 6, 7).forEach {
        put(it)
    }
}
