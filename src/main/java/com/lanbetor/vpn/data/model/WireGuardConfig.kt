/*
 * Holds WireGuard tunnel settings; keys and the peer endpoint default to empty, while the address,
 * DNS and MTU have preset values.
 */
package com.lanbetor.vpn.data.model

data class WireGuardConfig(
    val privateKey: String = "",
    val publicKey: String = "",
    val peerPublicKey: String = "",
    val presharedKey: String = "",
    val peerAddress: String = "",
    val wgAddress: String = "10.7.0.2/32",
    val dns: String = "1.1.1.1",
    val mtu: Int = 1280
)
