package com.lanbetor.vpn.data.model

/**
 * Trojan configuration.
 */
data class TrojanConfig(
    val password: String = "",
    val transport: ProxyTransport = ProxyTransport.TCP,
    val tls: TLSMode = TLSMode.TLS,
    val sni: String = "",
    val wsPath: String = "",
)
