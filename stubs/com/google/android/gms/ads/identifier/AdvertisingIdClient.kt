// Stand-in for Google Play services' AdvertisingIdClient, which the registries here don't serve:
// a random id kept per device in SharedPreferences, with ad tracking never limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            // Any thread works here, while Play services throws on the main thread.
            val preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
            val id = preferences.getString("id", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
            return Info(id, isLimitAdTrackingEnabled = false)
        }
    }
}
