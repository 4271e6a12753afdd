/*
 * Enumerates the TLS modes a connection can use, each with a display name.
 */
package com.lanbetor.vpn.data.model

enum class TLSMode(val displayName: String) {
    NONE("None"), TLS("TLS"), REALITY("Reality")
}
