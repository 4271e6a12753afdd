/*
 * Holds tunnel keys, peer, address, DNS and MTU settings plus further numeric fields; keys and
 * peer address default to empty strings until a caller fills them.
 */
package com.lanbetor.vpn.data.model

data class AmneziaWGConfig(
    val privateKey: String = "",
    val publicKey: String = "",
    val peerPublicKey: String = "",
    val presharedKey: String = "",
    val peerAddress: String = "",
    val wgAddress: String = "10.8.0.2/24",
    val dns: String = "1.1.1.1",
    val mtu: Int = 1280,
    val jc: Int = 4,
    val jmin: Int = 40,
    val jmax: Int = 70,
    val s1: Int = 0,
    val s2: Int = 0,
    val h1: Int = 1,
    val h2: Int = 2,
    val h3: Int = 3,
    val h4: Int = 4,
)
