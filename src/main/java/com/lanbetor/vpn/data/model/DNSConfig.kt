package com.lanbetor.vpn.data.model

/**
 * Two plain resolvers by default; dohURL and fallbackServers start empty.
 */
data class DNSConfig(
    val servers: List<String> = listOf("1.1.1.1", "8.8.8.8"),
    val dohURL: String = "",
    val fallbackServers: List<String> = emptyList(),
)
