/*
 * Renders the routing rules as a lazy-list item through RoutingRulesSection. Each event either
 * flips the caller-owned showAddRule flag or passes onUpdateConfig a transform that builds a new
 * routingRules list.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.RoutingRule

internal class RoutingRulesItem(val appConfig: AppConfig, val onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit, private val showAddRule: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val onToggleAddRule: () -> Unit = {
            showAddRule.value = !showAddRule.value
        }
        // Appends the rule at the end with no id check, then closes the add form.
        val onAddRule: (newRule: RoutingRule) -> Unit = { newRule ->
            onUpdateConfig { config -> config.copy(routingRules = config.routingRules + newRule) }
            showAddRule.value = false
        }
        val onDeleteRule: (ruleId: String) -> Unit = { ruleId ->
            onUpdateConfig { config -> config.copy(routingRules = config.routingRules.filter { r -> r.id != ruleId }) }
        }
        // Flips enabled on every rule with this id and leaves the others as they are, so a rule
        // with enabled = true becomes false.
        val onToggleRuleEnabled: (String) -> Unit = { id ->
            onUpdateConfig { config ->
                config.copy(
                    routingRules = config.routingRules.map { rule -> if (rule.id == id) rule.copy(enabled = !rule.enabled) else rule })
            }
        }
        // Appends the whole preset in order without removing duplicates, so adding the same preset
        // twice doubles its rules.
        val onAddPreset: (preset: List<RoutingRule>) -> Unit = { preset -> onUpdateConfig { config -> config.copy(routingRules = config.routingRules + preset) } }
        RoutingRulesSection(
            appConfig.routingRules,
            showAddRule.value,
            onToggleAddRule,
            onAddRule,
            onDeleteRule,
            onToggleRuleEnabled,
            onAddPreset
        )
    }
}
