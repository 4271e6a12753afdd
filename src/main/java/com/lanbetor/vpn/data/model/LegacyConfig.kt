/*
 * Module-internal immutable settings record: strings default to empty except the address and DNS
 * fields, UDP is off, connection count defaults to 16 and MTU to 1280.
 */
package com.lanbetor.vpn.data.model

internal data class LegacyConfig(
    val vkLink: String = "",
    val maxToken: String = "",
    val maxTargetUserID: String = "",
    val peerAddr: String = "",
    val wgPrivateKey: String = "",
    val wgPublicKey: String = "",
    val wgAddress: String = "10.7.0.2/32",
    val wgDNS: String = "1.1.1.1",
    val useUDP: Boolean = false,
    val numConns: Int = 16,
    val mtu: Int = 1280,
)
