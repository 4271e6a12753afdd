package com.lanbetor.vpn.data.model

/**
 * VLESS configuration.
 */
data class VLESSConfig(
    val uuid: String = "",
    val flow: String = "",
    val transport: ProxyTransport = ProxyTransport.TCP,
    val tls: TLSMode = TLSMode.TLS,
    val sni: String = "",
    val fingerprint: String = "chrome",
    val realityPublicKey: String = "",
    val realityShortId: String = "",
    val wsPath: String = "",
    val grpcServiceName: String = "",
    val xhttpPath: String = "",
    val xhttpHost: String = "",
    val xhttpMode: String = "packet-up",
)
