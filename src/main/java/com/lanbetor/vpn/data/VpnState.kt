/*
 * Four phases of the VPN connection, two of them transitional.
 */
package com.lanbetor.vpn.data

enum class VpnState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
