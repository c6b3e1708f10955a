/*
 * Reads app, device, advertising-id, location and user-agent data through Moloco's application
 * context, each behind a small invokable service. All of them need Moloco.initialize to have run,
 * since reading the lateinit context earlier throws. Only the advertising-id service suspends,
 * moving its blocking call to the IO dispatcher; the rest run on the caller's thread.
 */
package com.moloco.sdk.adapter

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.moloco.sdk.publisher.Moloco
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppInfo(val name: String, val version: String?)

class AppInfoService {
    operator fun invoke(): AppInfo = Moloco.applicationContext.run {
        // Looks up the app's own package, whose versionName may be null, hence the nullable
        // version.
        AppInfo(packageName, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}

class DeviceInfo(
    val mobileCarrier: String?,
    val isTablet: Boolean,
    val manufacturer: String,
    val model: String,
    val hwVersion: String,
    val os: String,
    val osVersion: String,
    val language: String,
)

class DeviceInfoService {
    operator fun invoke(): DeviceInfo = Moloco.applicationContext.run {
        DeviceInfo(
            getSystemService(TelephonyManager::class.java)?.networkOperatorName,
            resources.configuration.smallestScreenWidthDp >= 600,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.HARDWARE,
            "android",
            Build.VERSION.RELEASE,
            Locale.getDefault().language,
        )
    }
}

class AdPrivacy(val id: String?, val isLimitAdTrackingEnabled: Boolean)

interface AdPrivacyService {
    suspend operator fun invoke(): AdPrivacy
}

class AdvertisingId : AdPrivacyService {
    // AdvertisingIdClient blocks, and must not be called on the main thread.
    override suspend fun invoke() = withContext(Dispatchers.IO) {
        AdvertisingIdClient.getAdvertisingIdInfo(Moloco.applicationContext).let {
            AdPrivacy(it.id, it.isLimitAdTrackingEnabled)
        }
    }
}

class Location(val lat: Double, val lon: Double, val accuracy: Float)

class LocationService {
    /** The newest last known location of any enabled provider; null without location permission. */
    operator fun invoke(): Location? = Moloco.applicationContext.run {
        // Either fine or coarse permission is enough.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = getSystemService(LocationManager::class.java) ?: return null
        // Providers with no cached fix are dropped before times are compared, so even one stale
        // fix beats none; with nothing cached the result is null.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?.let { Location(it.latitude, it.longitude, it.accuracy) }
    }
}

class UserAgentService {
    operator fun invoke(): String = WebSettings.getDefaultUserAgent(Moloco.applicationContext)
}
