/*
 * Holds SOCKS5 settings: a username and password, both empty by default, and a TLS flag that is
 * off by default.
 */
package com.lanbetor.vpn.data.model

data class Socks5Config(
    val username: String = "",
    val password: String = "",
    val tls: Boolean = false,
)
