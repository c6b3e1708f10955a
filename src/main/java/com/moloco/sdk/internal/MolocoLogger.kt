/*
 * Writes adapter messages to Logcat at debug level under the caller's tag.
 */
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {

    fun adapter(tag: String, message: String) {
        Log.d(tag, message)
    }
}
