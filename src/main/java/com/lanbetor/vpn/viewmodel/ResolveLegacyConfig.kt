/*
 * Chooses how a legacy config's TURN settings are resolved, based on their source. VK resolves its
 * link, and MAX resolves with a token and a target user. Any other source throws.
 */
package com.lanbetor.vpn.viewmodel

import android.content.Context

import com.lanbetor.vpn.data.MaxAuthService
import com.lanbetor.vpn.data.TurnSource
import com.lanbetor.vpn.data.VpnConfig

import renleno.Renleno

/** Разрешаем TURN конфигурацию через соответствующий сервис. */
internal fun fetchLegacyTurnResult(cfg: VpnConfig, context: Context): String {
    return when (cfg.turnSource) {
        TurnSource.VK  -> Renleno.resolveConfig(cfg.vkLink)
        TurnSource.MAX -> {
            val token = MaxAuthService.getToken(context) ?: cfg.maxToken
            // An empty or non-numeric target user ID becomes 0. For example, "abc" passes 0L to
            // resolveConfigMAX.
            val userId = cfg.maxTargetUserID.toLongOrNull() ?: 0L
            Renleno.resolveConfigMAX(token, userId)
        }
        else -> throw IllegalStateException("MAX_CALL not supported here")
    }
}
