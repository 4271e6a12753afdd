/*
 * Models one proxy server as a protocol selector, nullable per-protocol config blocks, an optional
 * turn overlay, relay route fields and list metadata. toGoConfigJSON reads only the config block
 * that matches proto and builds a string-keyed map, adds the overlay and relay fields, and
 * serializes the map to JSON with Gson. The wgAddress, wgDNS and mtu properties read the same
 * WireGuard-family blocks and fall back to fixed values when the block is missing or the protocol
 * is of another kind.
 */
package com.lanbetor.vpn.data.model

import com.google.gson.Gson
import java.util.UUID

/**
 * As a data class, equality and copy cover every constructor field; the id and createdAt defaults
 * are evaluated per construction, so two otherwise default instances are not equal.
 */
data class Server(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val address: String = "",
    val proto: ProxyProtocol = ProxyProtocol.WIREGUARD,

    // protocol-specific configs
    val wireGuardConfig: WireGuardConfig? = null,
    val amneziaWGConfig: AmneziaWGConfig? = null,
    val vlessConfig: VLESSConfig? = null,
    val vmessConfig: VMessConfig? = null,
    val trojanConfig: TrojanConfig? = null,
    val shadowsocksConfig: ShadowsocksConfig? = null,
    val hysteria2Config: Hysteria2Config? = null,
    val socks5Config: Socks5Config? = null,
    val httpConfig: HTTPProxyConfig? = null,

    // turn overlay
    val turnOverlay: TurnOverlayConfig? = null,

    // relay of an account route: its https control URL ("host/path"), path and access tokens
    val control: String = "",
    val path: String = "",
    val token: String = "",
    val tokens: List<String> = emptyList(),

    // metadata
    val latencyMs: Int? = null,
    val enabled: Boolean = true,
    val isFavorite: Boolean = false,
    val subscriptionID: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
) {
    /**
     * Builds a string-keyed map and serializes it; if the config block for proto is null, it
     * returns "{}" at once, so no overlay or relay fields are emitted either.
     */
    fun toGoConfigJSON(): String {
        val map = mutableMapOf<String, Any?>()

        // Only the block matching proto is read; any other non-null config fields are ignored, so
        // a VLESS server that also carries a trojanConfig emits only the vless section.
        when (proto) {
            ProxyProtocol.WIREGUARD -> {
                val cfg = wireGuardConfig ?: return "{}"
                map["protocol"] = "wireguard"
                map["address"] = address
                // A mutable map is used here so that apply can add presharedKey afterwards; a
                // blank peerAddress falls back to the server's own address.
                map["wireguard"] = mutableMapOf(
                    "privateKey" to cfg.privateKey,
                    "publicKey" to cfg.publicKey,
                    "peerAddress" to cfg.peerAddress.ifBlank { address },
                    "wgAddress" to cfg.wgAddress,
                    "dns" to cfg.dns,
                    "mtu" to cfg.mtu,
                ).apply {
                    // The presharedKey entry is omitted when it is null or blank rather than sent
                    // as an empty value.
                    if (!cfg.presharedKey.isNullOrBlank()) put("presharedKey", cfg.presharedKey)
                }
            }

            ProxyProtocol.AMNEZIAWG -> {
                val cfg = amneziaWGConfig ?: return "{}"
                map["protocol"] = "amneziawg"
                map["address"] = address
                // AmneziaWG reuses the "wireguard" key with the same base fields plus jc, jmin,
                // jmax, s1, s2 and h1 to h4, so a reader tells the two apart only by "protocol".
                map["wireguard"] = mutableMapOf(
                    "privateKey" to cfg.privateKey,
                    "publicKey" to cfg.publicKey,
                    "peerAddress" to cfg.peerAddress.ifBlank { address },
                    "wgAddress" to cfg.wgAddress,
                    "dns" to cfg.dns,
                    "mtu" to cfg.mtu,
                    "jc" to cfg.jc, "jmin" to cfg.jmin, "jmax" to cfg.jmax,
                    "s1" to cfg.s1, "s2" to cfg.s2,
                    "h1" to cfg.h1, "h2" to cfg.h2, "h3" to cfg.h3, "h4" to cfg.h4,
                ).apply {
                    if (!cfg.presharedKey.isNullOrBlank()) put("presharedKey", cfg.presharedKey)
                }
            }

            ProxyProtocol.VLESS -> {
                val cfg = vlessConfig ?: return "{}"
                map["protocol"] = "vless"
                map["address"] = address
                map["vless"] = mapOf(
                    "uuid" to cfg.uuid,
                    "flow" to cfg.flow,
                    "transport" to cfg.transport.name.lowercase(),
                    "tls" to cfg.tls.name.lowercase(),
                    "sni" to cfg.sni,
                    "fingerprint" to cfg.fingerprint,
                    "realityPublicKey" to cfg.realityPublicKey,
                    "realityShortId" to cfg.realityShortId,
                    "wsPath" to cfg.wsPath,
                    "grpcServiceName" to cfg.grpcServiceName,
                    "xhttpPath" to cfg.xhttpPath,
                    "xhttpHost" to cfg.xhttpHost,
                    "xhttpMode" to cfg.xhttpMode,
                )
            }

            ProxyProtocol.VMESS -> {
                val cfg = vmessConfig ?: return "{}"
                map["protocol"] = "vmess"
                map["address"] = address
                map["vmess"] = mapOf(
                    "uuid" to cfg.uuid,
                    "alterId" to cfg.alterId,
                    "security" to cfg.security,
                    "transport" to cfg.transport.name.lowercase(),
                    "tls" to cfg.tls.name.lowercase(),
                    "sni" to cfg.sni,
                    "wsPath" to cfg.wsPath,
                )
            }

            ProxyProtocol.TROJAN -> {
                val cfg = trojanConfig ?: return "{}"
                map["protocol"] = "trojan"
                map["address"] = address
                map["trojan"] = mapOf(
                    "password" to cfg.password,
                    "transport" to cfg.transport.name.lowercase(),
                    "tls" to cfg.tls.name.lowercase(),
                    "sni" to cfg.sni,
                    "wsPath" to cfg.wsPath,
                )
            }

            ProxyProtocol.SHADOWSOCKS -> {
                val cfg = shadowsocksConfig ?: return "{}"
                map["protocol"] = "shadowsocks"
                map["address"] = address
                map["shadowsocks"] = mapOf("method" to cfg.method, "password" to cfg.password)
            }

            ProxyProtocol.HYSTERIA2 -> {
                val cfg = hysteria2Config ?: return "{}"
                map["protocol"] = "hysteria2"
                map["address"] = address
                map["hysteria2"] = mapOf(
                    "password" to cfg.password,
                    "obfs" to cfg.obfs,
                    "obfsPassword" to cfg.obfsPassword,
                    "uploadMbps" to cfg.uploadMbps,
                    "downloadMbps" to cfg.downloadMbps,
                    "sni" to cfg.sni,
                )
            }

            ProxyProtocol.SOCKS5 -> {
                val cfg = socks5Config ?: return "{}"
                map["protocol"] = "socks5"
                map["address"] = address
                // Unlike VLESS, VMess and Trojan, the tls value here is passed through as stored,
                // with no lowercasing.
                map["socks5"] = mapOf(
                    "username" to cfg.username,
                    "password" to cfg.password,
                    "tls" to cfg.tls,
                )
            }

            ProxyProtocol.HTTP -> {
                val cfg = httpConfig ?: return "{}"
                map["protocol"] = "http"
                map["address"] = address
                map["http"] = mapOf(
                    "username" to cfg.username,
                    "password" to cfg.password,
                    "tls" to cfg.tls,
                )
            }
        }

        // turn overlay
        turnOverlay?.let { overlay ->
            map["useUDP"] = overlay.useUDP
            // Overlay fields go at the top level beside "protocol", not inside the protocol
            // section, and are present only when turnOverlay is non-null.
            map["numConns"] = overlay.numConns
            // vkLink is left out entirely when blank, while useUDP and numConns are always written
            // once an overlay exists.
            if (overlay.vkLink.isNotBlank()) map["vkLink"] = overlay.vkLink
        }

        // A route through a relay also carries the relay's control URL, path and tokens.
        if (control.isNotBlank()) {
            // Once control is non-blank, path, token and tokens are all written even when they are
            // empty, so the relay group appears all together or not at all.
            map["control"] = control
            map["path"] = path
            map["token"] = token
            map["tokens"] = tokens
        }

        // A new Gson with default settings is created on each call.
        return Gson().toJson(map)
    }

    /**
     * True for exactly the two protocols that toGoConfigJSON writes under the "wireguard" key.
     */
    fun isWireGuardFamily(): Boolean =
        proto == ProxyProtocol.WIREGUARD || proto == ProxyProtocol.AMNEZIAWG

    val wgAddress: String
        get() = when (proto) {
            ProxyProtocol.WIREGUARD -> wireGuardConfig?.wgAddress ?: "10.7.0.2/32"
            ProxyProtocol.AMNEZIAWG -> amneziaWGConfig?.wgAddress ?: "10.8.0.2/24"
            else -> "10.7.0.2/32"
        }

    val wgDNS: String
        get() = when (proto) {
            ProxyProtocol.WIREGUARD -> wireGuardConfig?.dns ?: "1.1.1.1"
            ProxyProtocol.AMNEZIAWG -> amneziaWGConfig?.dns ?: "1.1.1.1"
            else -> "1.1.1.1"
        }

    /**
     * Uses 1280 whenever proto is not a WireGuard-family protocol or its config block is null.
     */
    val mtu: Int
        get() = when (proto) {
            ProxyProtocol.WIREGUARD -> wireGuardConfig?.mtu ?: 1280
            ProxyProtocol.AMNEZIAWG -> amneziaWGConfig?.mtu ?: 1280
            else -> 1280
        }
}
