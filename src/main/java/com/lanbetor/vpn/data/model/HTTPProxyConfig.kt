/*
 * Immutable HTTP proxy options: credentials default to empty strings and TLS is off.
 */
package com.lanbetor.vpn.data.model

data class HTTPProxyConfig(
    val username: String = "",
    val password: String = "",
    val tls: Boolean = false,
)
