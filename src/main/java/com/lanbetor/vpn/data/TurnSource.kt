package com.lanbetor.vpn.data

/**
 * TURN credential source of the legacy single-profile config ([VpnConfig.turnSource]).
 */
enum class TurnSource { VK, MAX, MAX_CALL }
