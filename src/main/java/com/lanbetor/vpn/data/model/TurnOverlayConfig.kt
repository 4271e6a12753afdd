/*
 * Immutable TURN overlay settings, whose defaults pick the MAX source, UDP off and sixteen
 * connections.
 */
package com.lanbetor.vpn.data.model

data class TurnOverlayConfig(
    val source: TurnSource = TurnSource.MAX,
    val vkLink: String = "",
    val maxToken: String = "",
    val maxTargetUserID: String = "",
    val useUDP: Boolean = false,
    val numConns: Int = 16,
)
