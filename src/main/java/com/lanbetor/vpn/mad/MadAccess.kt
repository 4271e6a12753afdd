/*
 * Bundles a user, a subscription and a revision; devices and routes default to empty lists.
 */
package com.lanbetor.vpn.mad

data class MadAccess(
    val user: MadUser,
    val subscription: MadSubscription,
    val revision: Int,
    val devices: List<MadDevice> = emptyList(),
    val routes: List<MadRoute> = emptyList()
)
