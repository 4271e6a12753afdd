/*
 * Immutable Hysteria2 options: both bandwidth values default to 100, and every text field starts
 * empty.
 */
package com.lanbetor.vpn.data.model

data class Hysteria2Config(
    val password: String = "",
    val obfs: String = "",
    val obfsPassword: String = "",
    val uploadMbps: Int = 100,
    val downloadMbps: Int = 100,
    val sni: String = "",
)
