/*
 * Enumerates the supported proxy protocols, each with a display name and a flag for TURN support.
 */
package com.lanbetor.vpn.data.model

enum class ProxyProtocol(val displayName: String, val supportsTurn: Boolean = false) {
    /**
     * Only WIREGUARD and AMNEZIAWG set supportsTurn; every other entry keeps the false default.
     */
    WIREGUARD("WireGuard", supportsTurn = true),
    AMNEZIAWG("AmneziaWG", supportsTurn = true),
    VLESS("VLESS"),
    VMESS("VMess"),
    TROJAN("Trojan"),
    SHADOWSOCKS("Shadowsocks"),
    HYSTERIA2("Hysteria2"),
    SOCKS5("SOCKS5"),
    HTTP("HTTP")
}
