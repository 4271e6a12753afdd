/*
 * Holds Shadowsocks settings: a cipher method that defaults to aes-256-gcm and a password that is
 * empty by default.
 */
package com.lanbetor.vpn.data.model

data class ShadowsocksConfig(
    val method: String = "aes-256-gcm",
    val password: String = "",
)
