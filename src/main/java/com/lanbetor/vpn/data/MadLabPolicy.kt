package com.lanbetor.vpn.data

import com.lanbetor.vpn.BuildConfig

/**
 * The MAX relay is a lab feature: only a debug (lab) build may use it, a release build refuses it.
 */
object MadLabPolicy {
    fun requireMaxRelay() {
        check(BuildConfig.DEBUG) { "MAX-маршрут доступен только в лабораторной сборке" }
    }
}
