/*
 * Resolves a server's TURN overlay by its source. VK resolves its link, and MAX resolves with a
 * token and a target user ID that falls back to 0.
 */
package com.lanbetor.vpn.viewmodel

import android.content.Context

import com.lanbetor.vpn.data.MaxAuthService
import com.lanbetor.vpn.data.model.TurnOverlayConfig
import com.lanbetor.vpn.data.model.TurnSource

import renleno.Renleno

/**
 * Получает TURN конфиг через соответствующий сервис
 */
internal fun fetchTurnOverlayResult(turn: TurnOverlayConfig, context: Context): String =
    when (turn.source) {
        TurnSource.VK  -> Renleno.resolveConfig(turn.vkLink)
        TurnSource.MAX -> {
            // The token from MaxAuthService takes priority, and turn.maxToken is used only when
            // that returns null.
            val token = MaxAuthService.getToken(context) ?: turn.maxToken
            Renleno.resolveConfigMAX(token, turn.maxTargetUserID.toLongOrNull() ?: 0L)
        }
    }
