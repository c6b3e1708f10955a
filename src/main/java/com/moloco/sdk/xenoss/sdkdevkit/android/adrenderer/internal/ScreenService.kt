/*
 * Reads the activity's display metrics and derives dp sizes by dividing pixels by density and
 * truncating: 1080 px at density 2.625 gives 411 dp.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.app.Activity

class ScreenInfo(
    val widthPx: Int,
    val heightPx: Int,
    val widthDp: Int,
    val heightDp: Int,
    val pxRatio: Float,
    val dpi: Int,
)

class ScreenService(private val activity: Activity) {
    operator fun invoke(): ScreenInfo = activity.resources.displayMetrics.run {
        ScreenInfo(
            widthPixels,
            heightPixels,
            (widthPixels / density).toInt(),
            (heightPixels / density).toInt(),
            density,
            densityDpi
        )
    }
}
