/*
 * Holds one routing rule: a match type and value, the action to take, an enabled flag, and a
 * random UUID id by default.
 */
package com.lanbetor.vpn.data.model

import java.util.UUID

data class RoutingRule(
    val id: String = UUID.randomUUID().toString(),
    val type: RuleType = RuleType.DOMAIN_SUFFIX,
    val value: String = "",
    val action: RuleAction = RuleAction.PROXY,
    val enabled: Boolean = true,
)
