/*
 * Holds one immutable snapshot of screen state. By default restoring is true, busy is false,
 * access, device and Telegram flow are absent, error and challenge are empty, and there are no
 * pings.
 */
package com.lanbetor.vpn.mad

import com.lanbetor.vpn.data.model.AppConfig

data class MadUiState(
    val restoring: Boolean = true,
    val busy: Boolean = false,
    val access: MadAccess? = null,
    val deviceId: String? = null,
    val config: AppConfig = AppConfig(),
    val error: String = "",
    val challenge: String = "",
    val telegram: TelegramFlow? = null,
    val hasSession: Boolean = false,
    val checking: Boolean = false,
    val pings: Map<String, Int> = emptyMap(),
    val pingTime: Long = 0,
    val diagnostics: String? = null
)
