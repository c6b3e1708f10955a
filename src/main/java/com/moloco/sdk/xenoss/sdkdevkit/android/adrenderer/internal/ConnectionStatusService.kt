/*
 * Maps Android's active network to a coarse connection type. Ethernet and Wi-Fi map directly, and
 * mobile networks are sorted by radio subtype into 2G, 3G or 4G buckets. The ConnectivityManager
 * is reached through Moloco's application context, so Moloco.initialize must have run.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.net.ConnectivityManager
import android.telephony.TelephonyManager.*
import com.moloco.sdk.publisher.Moloco

enum class ConnectionType { Ethernet, WIFI, MobileUnknown, Mobile2g, Mobile3g, Mobile4g }

class ConnectionInfo(val type: ConnectionType)

class ConnectionStatusService {
    /** The active network's type; null when there is none or it is of another kind. */
    fun currentConnectionInfo(): ConnectionInfo? {
        val manager = Moloco.applicationContext.getSystemService(ConnectivityManager::class.java)
        val network = manager?.activeNetworkInfo ?: return null
        val type = when (network.type) {
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            // For example, HSPA maps to Mobile3g and LTE to Mobile4g. Subtypes not listed, such as
            // NR, fall to MobileUnknown.
            ConnectivityManager.TYPE_MOBILE -> when (network.subtype) {
                NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN,
                NETWORK_TYPE_GSM -> ConnectionType.Mobile2g
                NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_HSDPA,
                NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSPAP, NETWORK_TYPE_EHRPD,
                NETWORK_TYPE_TD_SCDMA -> ConnectionType.Mobile3g
                NETWORK_TYPE_LTE -> ConnectionType.Mobile4g
                else -> ConnectionType.MobileUnknown
            }
            else -> return null
        }
        return ConnectionInfo(type)
    }
}
