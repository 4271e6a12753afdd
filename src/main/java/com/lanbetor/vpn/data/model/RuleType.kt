/*
 * Enumerates routing rule match types, each carrying a hyphenated uppercase label.
 */
package com.lanbetor.vpn.data.model

enum class RuleType(val label: String) {
    DOMAIN("DOMAIN"), DOMAIN_SUFFIX("DOMAIN-SUFFIX"), DOMAIN_KEYWORD("DOMAIN-KEYWORD"),
    IP_CIDR("IP-CIDR"), GEOIP("GEOIP"), FINAL("FINAL")
}
