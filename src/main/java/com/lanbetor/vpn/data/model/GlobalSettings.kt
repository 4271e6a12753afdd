/*
 * Immutable settings holder: both flags default to off, and the SSID exception list starts empty.
 */
package com.lanbetor.vpn.data.model

data class GlobalSettings(
    val alwaysOn: Boolean = false,
    val disconnectOnSleep: Boolean = false,
    val ssidExceptions: List<String> = emptyList(),
)
