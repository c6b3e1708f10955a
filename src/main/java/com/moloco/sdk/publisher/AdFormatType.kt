/*
 * Lists ad formats. toTitlecase turns MREC into "Mrec" and INTERSTITIAL into "Interstitial".
 */
package com.moloco.sdk.publisher

enum class AdFormatType {
    BANNER, MREC, INTERSTITIAL, REWARDED;

    fun toTitlecase() = name.lowercase().replaceFirstChar { it.uppercase() }
}
