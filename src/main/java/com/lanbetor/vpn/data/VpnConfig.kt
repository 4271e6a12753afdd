/*
 * Holds the tunnel settings in one mutable data class, checks whether the selected turn source has
 * the fields it needs, and turns the settings into JSON in two shapes. toGoConfigJSON builds a
 * reduced map. toJSON dumps every field, and save stores that under one key in the "lanbetor"
 * preferences. load reads the key back through fromJSON and falls back to a default instance when
 * nothing is stored or parsing fails.
 */
package com.lanbetor.vpn.data

import android.content.Context
import com.google.gson.Gson

data class VpnConfig(
    var turnSource: TurnSource = TurnSource.VK,
    var vkLink: String = "",
    var maxToken: String = "",
    var maxTargetUserID: String = "",
    var maxCallServerPubkey: String = "",
    var peerAddr: String = "",
    var wgPrivateKey: String = "",
    var wgPublicKey: String = "",
    var wgAddress: String = "10.7.0.2/32",
    var wgDNS: String = "1.1.1.1",
    var turnHost: String = "",
    var useUDP: Boolean = false,
    var numConns: Int = 16,
    var mtu: Int = 1280,
    var perAppEnabled: Boolean = false,
    var perAppBypass: Boolean = true,
    var perAppList: List<String> = emptyList(),
    var turnUser: String = "",
    var turnPass: String = "",
    var turnAddr: String = ""
) {
    /**
     * MAX_CALL needs only the token, target user and server pubkey; VK and MAX also need peerAddr
     * and both WireGuard keys, differing only in vkLink versus maxTargetUserID.
     */
    fun isConfigured(): Boolean {
        return when (turnSource) {
            TurnSource.VK -> vkLink.isNotBlank() && peerAddr.isNotBlank() && wgPrivateKey.isNotBlank() && wgPublicKey.isNotBlank()
            TurnSource.MAX -> maxTargetUserID.isNotBlank() && peerAddr.isNotBlank() && wgPrivateKey.isNotBlank() && wgPublicKey.isNotBlank()
            TurnSource.MAX_CALL -> maxToken.isNotBlank() && maxTargetUserID.isNotBlank() && maxCallServerPubkey.isNotBlank()
        }
    }

    fun toGoConfigJSON(): String {
        val m = mutableMapOf<String, Any>(
            "peerAddr"     to peerAddr,
            "wgPrivateKey" to wgPrivateKey,
            "wgPublicKey"  to wgPublicKey,
            "wgAddress"    to wgAddress,
            "wgDNS"        to wgDNS,
            "useUDP"       to useUDP,
            "numConns"     to numConns,
            "mtu"          to mtu,
        )
        // Optional credentials and hosts are added only when non-blank, so empty values become
        // absent keys rather than empty strings; turnSource, the max fields and per-app settings
        // never appear.
        if (turnUser.isNotBlank()) m["turnUser"] = turnUser
        if (turnPass.isNotBlank()) m["turnPass"] = turnPass
        if (turnAddr.isNotBlank()) m["turnAddr"] = turnAddr
        if (turnHost.isNotBlank()) m["turnHost"] = turnHost
        if (vkLink.isNotBlank())   m["vkLink"]   = vkLink
        return Gson().toJson(m)
    }

    fun toJSON(): String = Gson().toJson(this)

    companion object {
        private const val PREFS_KEY = "vpn_config"

        fun load(context: Context): VpnConfig {
            val json = context.getSharedPreferences("lanbetor", Context.MODE_PRIVATE)
                .getString(PREFS_KEY, null) ?: return VpnConfig()
            // A stored string that Gson cannot parse gives defaults instead of an exception.
            return fromJSON(json) ?: VpnConfig()
        }

        fun save(context: Context, config: VpnConfig) {
            context.getSharedPreferences("lanbetor", Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_KEY, config.toJSON())
                .apply()
        }

        fun fromJSON(json: String): VpnConfig? = try {
            Gson().fromJson(json, VpnConfig::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
