/*
 * Keeps the whole app configuration as one pretty-printed JSON file in the app's files directory
 * and reads it back with Gson. load reads that file; when it is absent, it rebuilds a config from
 * an older JSON string in shared preferences, turning its flat fields into a single WireGuard
 * server, with a TURN overlay when one was set. save writes through a temporary file. Failures
 * while reading or migrating give a default empty config rather than an exception.
 */
package com.lanbetor.vpn.data.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File

/**
 * Root configuration object, encoded as JSON with Gson.
 */
data class AppConfig(
    val servers: List<Server> = emptyList(),
    val activeServerID: String? = null,
    val proxyGroups: List<ProxyGroup> = emptyList(),
    val scenes: List<Scene> = emptyList(),
    val routingRules: List<RoutingRule> = emptyList(),
    val dns: DNSConfig = DNSConfig(),
    val subscriptions: List<Subscription> = emptyList(),
    val settings: GlobalSettings = GlobalSettings(),
    // the account's raw routes (com.lanbetor.vpn.mad.MadRoute); the usable ones live in servers
    val routes: List<com.lanbetor.vpn.mad.MadRoute> = emptyList(),
) {
    /**
     * Falls back to the first server when no ID is set or the ID matches no server; it is null
     * only when servers is empty.
     */
    val activeServer: Server? get() =
        activeServerID?.let { id -> servers.find { it.id == id } }
            ?: servers.firstOrNull()

    companion object {
        private const val CONFIG_FILE = "lanbetor_config.json"
        // One shared instance serves load, save and the legacy migration.
        private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

        fun load(context: Context): AppConfig {
            val file = File(context.filesDir, CONFIG_FILE)
            if (!file.exists()) {
                // The migrated config is only returned, not written, so migration runs again on
                // each load until save creates the file.
                return migrateFromLegacy(context)
            }
            return try {
                gson.fromJson(file.readText(), AppConfig::class.java)
            } catch (e: Exception) {
                // An unreadable file is kept aside, so the next save does not destroy it.
                file.copyTo(File(context.filesDir, "$CONFIG_FILE.bad"), overwrite = true)
                // The broken file is copied, not moved, so later loads keep returning defaults
                // until a save replaces it.
                AppConfig()
            }
        }

        fun save(context: Context, config: AppConfig) {
            val file = File(context.filesDir, CONFIG_FILE)
            // Written beside the file and renamed over it, so a write cut short leaves the old one.
            val tmp = File(context.filesDir, "$CONFIG_FILE.tmp")
            tmp.writeText(gson.toJson(config))
            tmp.renameTo(file)
        }

        private fun migrateFromLegacy(context: Context): AppConfig {
            val prefs = context.getSharedPreferences("lanbetor", Context.MODE_PRIVATE)
            // No stored legacy JSON means a fresh default config.
            val json = prefs.getString("vpn_config", null) ?: return AppConfig()

            return try {
                val legacy = gson.fromJson(json, LegacyConfig::class.java) ?: return AppConfig()
                val wgConfig = WireGuardConfig(
                    privateKey = legacy.wgPrivateKey,
                    publicKey = legacy.wgPublicKey,
                    peerAddress = legacy.peerAddr,
                    wgAddress = legacy.wgAddress,
                    dns = legacy.wgDNS,
                    mtu = legacy.mtu,
                )

                var turn: TurnOverlayConfig? = null
                // An overlay is built only when a token or a link is present; when both are
                // non-empty, the source is MAX.
                if (legacy.maxToken.isNotEmpty() || legacy.vkLink.isNotEmpty()) {
                    turn = TurnOverlayConfig(
                        source = if (legacy.maxToken.isNotEmpty()) TurnSource.MAX else TurnSource.VK,
                        vkLink = legacy.vkLink,
                        maxToken = legacy.maxToken,
                        maxTargetUserID = legacy.maxTargetUserID,
                        useUDP = legacy.useUDP,
                        numConns = legacy.numConns,
                    )
                }

                val server = Server(
                    name = "Legacy Server",
                    address = legacy.peerAddr,
                    proto = ProxyProtocol.WIREGUARD,
                    wireGuardConfig = wgConfig,
                    turnOverlay = turn,
                )

                // The migrated server is made active by its own id, so activeServer resolves to
                // it.
                AppConfig(servers = listOf(server), activeServerID = server.id)
            } catch (e: Exception) {
                // Malformed legacy JSON gives defaults, the same as having no data.
                AppConfig()
            }
        }
    }
}
