package com.lanbetor.vpn.data

import com.lanbetor.vpn.data.model.DNSConfig
import com.lanbetor.vpn.data.model.GroupType
import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.RoutingRule
import com.lanbetor.vpn.data.model.RuleAction
import com.lanbetor.vpn.data.model.RuleType

/**
 * Reads the [General], [Rule] and [Proxy Group] sections of .conf text. Other sections, comment
 * lines (# ; //) and entries it does not understand are skipped.
 */
object ConfigParser {

    /** dns.servers stays empty when the text names no dns-server, so the caller keeps its own. */
    data class ParsedConfig(
        val groups: List<ProxyGroup>,
        val rules: List<RoutingRule>,
        val dns: DNSConfig,
    )

    fun parse(content: String): ParsedConfig {
        val groups = mutableListOf<ProxyGroup>()
        val rules = mutableListOf<RoutingRule>()
        var dnsServers = emptyList<String>()
        var dohURL = ""
        var section = ""

        for (raw in content.lines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || line.startsWith("//")) continue
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.removeSurrounding("[", "]").trim().lowercase()
                continue
            }
            when (section) {
                "general" -> {
                    val (key, value) = splitKeyValue(line) ?: continue
                    when (key.lowercase()) {
                        "dns-server" -> dnsServers = splitList(value)
                        "doh-server", "doh" -> dohURL = value
                    }
                }
                "rule" -> parseRule(line)?.let { rules += it }
                "proxy group" -> parseGroup(line)?.let { groups += it }
            }
        }
        return ParsedConfig(groups, rules, DNSConfig(servers = dnsServers, dohURL = dohURL))
    }

    // DOMAIN-SUFFIX,example.com,PROXY or FINAL,DIRECT; options after the policy (no-resolve) are
    // ignored. A policy other than DIRECT or REJECT (a group name too) goes through the proxy.
    private fun parseRule(line: String): RoutingRule? {
        val parts = splitList(line)
        val type = RuleType.entries.firstOrNull { it.label.equals(parts.firstOrNull(), ignoreCase = true) } ?: return null
        val value = if (type == RuleType.FINAL) "" else parts.getOrNull(1) ?: return null
        val policy = parts.getOrNull(if (type == RuleType.FINAL) 1 else 2) ?: return null
        val action = when {
            policy.equals("DIRECT", ignoreCase = true) -> RuleAction.DIRECT
            policy.startsWith("REJECT", ignoreCase = true) -> RuleAction.REJECT
            else -> RuleAction.PROXY
        }
        return RoutingRule(type = type, value = value, action = action)
    }

    // Name = url-test, server1, server2, url=http://..., interval=600, tolerance=100. The members
    // are .conf proxy names and are kept as written in serverIDs.
    private fun parseGroup(line: String): ProxyGroup? {
        val (name, value) = splitKeyValue(line) ?: return null
        val parts = splitList(value)
        val type = when (parts.firstOrNull()?.lowercase()) {
            "select" -> GroupType.SELECT
            "url-test" -> GroupType.URL_TEST
            "fallback" -> GroupType.FALLBACK
            else -> return null
        }
        val options = parts.drop(1).filter { it.contains('=') }.mapNotNull { splitKeyValue(it) }.toMap()
        val defaults = ProxyGroup()
        return ProxyGroup(
            name = name,
            type = type,
            serverIDs = parts.drop(1).filter { !it.contains('=') },
            testURL = options["url"] ?: defaults.testURL,
            testInterval = options["interval"]?.toIntOrNull() ?: defaults.testInterval,
            tolerance = options["tolerance"]?.toIntOrNull() ?: defaults.tolerance,
        )
    }

    private fun splitKeyValue(line: String): Pair<String, String>? {
        val idx = line.indexOf('=')
        if (idx <= 0) return null
        return line.substring(0, idx).trim() to line.substring(idx + 1).trim()
    }

    private fun splitList(value: String): List<String> =
        value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
