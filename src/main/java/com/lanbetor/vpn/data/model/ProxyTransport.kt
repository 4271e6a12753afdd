/*
 * Enumerates proxy transport options, each paired with a human-readable display name.
 */
package com.lanbetor.vpn.data.model

enum class ProxyTransport(val displayName: String) {
    TCP("TCP"), WS("WebSocket"), XHTTP("XHTTP"), GRPC("gRPC"), H2("HTTP/2"), QUIC("QUIC")
}
