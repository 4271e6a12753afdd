/*
 * Lists the two TURN sources, each paired with a readable display name.
 */
package com.lanbetor.vpn.data.model

enum class TurnSource(val displayName: String) {
    VK("VK TURN"),
    MAX("MAX TURN"),
}
