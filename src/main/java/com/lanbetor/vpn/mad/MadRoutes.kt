package com.lanbetor.vpn.mad

import com.google.gson.Gson
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.Server
import java.util.Locale

/**
 * Turns the account's routes into servers and names them for the screen. A route's config is a
 * JSON object in the form AppConfig stores a server in (address, the protocol's config, and the
 * relay's control, path and tokens); its protocol names a ProxyProtocol.
 */
object MadRoutes {
    // A standalone two-letter capital code, e.g. "DE" in "DE Frankfurt" or "Frankfurt (DE)".
    private val country = Regex("\\b[A-Z]{2}\\b")

    /**
     * Routes with an unknown protocol, a config that fails to parse or one without the protocol's
     * config are skipped. The favourite mark set on the same route id before is kept.
     */
    fun parse(routes: List<MadRoute>, servers: List<Server>): List<Server> = routes.mapNotNull { route ->
        val proto = ProxyProtocol.entries.find {
            it.name.equals(route.protocol, true) || it.displayName.equals(route.protocol, true)
        } ?: return@mapNotNull null
        val parsed = runCatching { Gson().fromJson(route.config, Server::class.java) }.getOrNull()
            ?: return@mapNotNull null
        parsed.copy(
            id = route.id,
            name = route.name,
            proto = proto,
            isFavorite = servers.find { it.id == route.id }?.isFavorite ?: false,
        ).takeIf { it.toGoConfigJSON() != "{}" }
    }

    /** Favourites first; otherwise the order the account gave. */
    fun sorted(servers: List<Server>): List<Server> = servers.sortedByDescending { it.isFavorite }

    /** The flag emoji of the country code in the name, or null when it has none. */
    fun flag(name: String): String? {
        val code = country.find(name)?.value ?: return null
        // Each letter maps to its regional indicator symbol: 'A' is U+1F1E6.
        return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }

    /** The name with its country code spelled out in Russian or English, e.g. "Germany 2". */
    fun title(name: String, isRu: Boolean): String = country.find(name)?.let { code ->
        val countryName = Locale("", code.value).getDisplayCountry(if (isRu) Locale("ru") else Locale.ENGLISH)
        name.replaceRange(code.range, countryName)
    }?.trim() ?: name.trim()
}
