/*
 * Holds VMess proxy settings immutably; every field has a default, so callers may set only what
 * they need.
 */
package com.lanbetor.vpn.data.model

data class VMessConfig(
    val uuid: String = "",

    val alterId: Int = 0,

    val security: String = "auto",

    val transport: ProxyTransport = ProxyTransport.TCP,

    val tls: TLSMode = TLSMode.NONE,

    val sni: String = "",

    val wsPath: String = ""
)
