/*
 * Sends adapter log messages to MolocoLogger under one fixed tag, optionally prefixing the text
 * with the ad format passed through toTitlecase().
 */
package com.applovin.mediation.adapters.moloco

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType

class AdapterLogger {

    fun log(msg: String) {
        MolocoLogger.adapter("ApplovinAdapter", message = msg)
    }

    fun log(adFormatType: AdFormatType, msg: String = "") {
        MolocoLogger.adapter(
            "ApplovinAdapter",
            message = "${adFormatType.toTitlecase()} $msg"
        )
    }

}
