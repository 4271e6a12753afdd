/*
 * Names the three actions a RoutingRule can assign to traffic it matches.
 */
package com.lanbetor.vpn.data.model

enum class RuleAction { PROXY, DIRECT, REJECT }
