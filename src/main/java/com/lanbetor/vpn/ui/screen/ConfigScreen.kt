/*
 * Renders the configuration editor as one scrolling list of four cards: proxy groups, routing
 * rules, DNS and scenes. The cards receive plain lists plus callbacks. ConfigScreen turns each
 * callback into a copy-and-replace transform passed to onUpdateConfig, so no child composable
 * builds an AppConfig itself. Each transform edits the config it is handed (its `it`), not the
 * appConfig snapshot this frame was drawn from. The add forms keep their own in-progress input in
 * remembered state and call back only once the required text is non-blank. Two private preset
 * builders supply ready-made rule lists that replace the current rules entirely.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.DNSConfig
import com.lanbetor.vpn.data.model.GroupType
import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.RoutingRule
import com.lanbetor.vpn.data.model.RuleAction
import com.lanbetor.vpn.data.model.RuleType
import com.lanbetor.vpn.data.model.Scene
import com.lanbetor.vpn.data.model.SceneAction
import com.lanbetor.vpn.data.model.SceneActionType
import com.lanbetor.vpn.data.model.SceneCondition
import com.lanbetor.vpn.data.model.SceneConditionType
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.TextTertiary
import com.lanbetor.vpn.ui.theme.VpnCyan
import com.lanbetor.vpn.ui.theme.VpnGreen
import com.lanbetor.vpn.ui.theme.VpnRed

/**
 * Reads appConfig only for display and sends every change upward as a (AppConfig) -> AppConfig
 * function, so whoever owns the config applies each change to its current value.
 */
@Composable
fun ConfigScreen(
    appConfig: AppConfig,
    onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit
) {
    // UI-only flags kept with remember rather than in AppConfig, so they reset whenever this
    // screen leaves the composition.
    var showAddGroup by remember { mutableStateOf(false) }
    var showAddRule by remember { mutableStateOf(false) }
    var dnsExpanded by remember { mutableStateOf(false) }
    var scenesExpanded by remember { mutableStateOf(false) }

    // Each section below is a single LazyColumn item, so a card's rows are composed together, not
    // lazily. The callbacks match entries by id: delete drops every entry with that id, toggle
    // flips every match, add appends without a duplicate check, and a preset replaces the whole
    // rule list.
    Scaffold(
        topBar = {
            Text("Конфигурация", color = TextPrimary, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
        },
        containerColor = DarkBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Proxy Groups
            item { ProxyGroupsSection(appConfig.proxyGroups, appConfig.servers, showAddGroup, { showAddGroup = !showAddGroup },
                { g -> onUpdateConfig { it.copy(proxyGroups = it.proxyGroups + g) } },
                { id -> onUpdateConfig { it.copy(proxyGroups = it.proxyGroups.filter { g -> g.id != id }) } }
            )}

            // Routing Rules
            item { RoutingRulesSection(appConfig.routingRules, showAddRule, { showAddRule = !showAddRule },
                { r -> onUpdateConfig { it.copy(routingRules = it.routingRules + r) } },
                { id -> onUpdateConfig { it.copy(routingRules = it.routingRules.filter { r -> r.id != id }) } },
                { id -> onUpdateConfig { it.copy(routingRules = it.routingRules.map { r -> if (r.id == id) r.copy(enabled = !r.enabled) else r }) } },
                { presets -> onUpdateConfig { it.copy(routingRules = presets) } }
            )}

            // DNS
            item { DNSSection(appConfig.dns, dnsExpanded, { dnsExpanded = !dnsExpanded },
                { dns -> onUpdateConfig { it.copy(dns = dns) } }
            )}

            // Scenes
            item { ScenesSection(appConfig.scenes, appConfig.servers, appConfig.proxyGroups, scenesExpanded,
                { scenesExpanded = !scenesExpanded },
                { id -> onUpdateConfig { it.copy(scenes = it.scenes.map { s -> if (s.id == id) s.copy(enabled = !s.enabled) else s }) } },
                { id -> onUpdateConfig { it.copy(scenes = it.scenes.filter { s -> s.id != id }) } },
                { s -> onUpdateConfig { it.copy(scenes = it.scenes + s) } }
            )}

            // spacedBy(16.dp) also applies before this spacer, so the last card gets 16 + 16 = 32
            // dp of room at the bottom.
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}

// ── Proxy Groups ─────────────────────────────────────────────────────────────

@Composable
internal fun ProxyGroupsSection(
    groups: List<ProxyGroup>, servers: List<Server>,
    showAdd: Boolean, onToggleAdd: () -> Unit,
    onAddGroup: (ProxyGroup) -> Unit, onDeleteGroup: (String) -> Unit
) {
    // The card lists each group with a delete button, then shows either the add form or the button
    // that opens it. showAdd is owned by ConfigScreen, so this card only asks for the flag to
    // flip.
    VpnCard(title = "Proxy Groups", icon = Icons.Filled.Layers) {
        groups.forEach { group ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // A blank or whitespace-only name still gets a visible placeholder, so no row
                    // shows an empty title.
                    Text(group.name.ifBlank { "Unnamed" }, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
                    // The subtitle is the enum constant name plus how many server ids the group
                    // holds; a SELECT group with three ids reads "SELECT (3 серверов)".
                    Text("${group.type.name} (${group.serverIDs.size} серверов)", color = TextTertiary, style = MaterialTheme.typography.bodySmall)
                }
                // Only the id goes up, and ConfigScreen removes the matching groups from the
                // latest config.
                IconButton(onClick = { onDeleteGroup(group.id) }, Modifier.size(28.dp)) {
                    Icon(Icons.Filled.Delete, null, tint = VpnRed, modifier = Modifier.size(14.dp))
                }
            }
        }
        // This shows only for an empty list, in which case the forEach above draws no rows.
        if (groups.isEmpty()) Text("Нет групп", color = TextTertiary, style = MaterialTheme.typography.bodySmall)

        Spacer(Modifier.height(8.dp))
        // The AnimatedVisibility and the if below test the same flag, so the form and its open
        // button never show at the same time.
        AnimatedVisibility(showAdd) {
            AddGroupForm(servers, onAddGroup)
        }
        if (!showAdd) {
            TextButton(onClick = onToggleAdd) {
                Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = VpnCyan)
                Text("Добавить группу", color = VpnCyan, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Collects a name and a GroupType, then hands a new ProxyGroup to onAdd.
 */
@Composable
internal fun AddGroupForm(servers: List<Server>, onAdd: (ProxyGroup) -> Unit) {
    // Typed input lives only here. It is discarded when AnimatedVisibility removes the form after
    // its exit animation.
    var name by remember { mutableStateOf("") }
    // SELECT is preselected, so a type is always set even if no chip is tapped.
    var type by remember { mutableStateOf(GroupType.SELECT) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        VpnTextField(name, { name = it }, "Название группы", Icons.Filled.Label)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // There is one chip per GroupType constant, so new constants appear without changes
            // here. Underscores become spaces in the label, so a constant A_B shows as "A B".
            GroupType.entries.forEach { t ->
                FilterChip(selected = type == t, onClick = { type = t },
                    label = { Text(t.name.replace("_", " "), style = MaterialTheme.typography.labelSmall) }
                )
            }
        }
        // A blank name makes the click do nothing. Otherwise the group is built from name and type
        // alone, leaving every other constructor parameter, serverIDs included, at its default.
        // The fields are not cleared after adding.
        Button(onClick = { if (name.isNotBlank()) onAdd(ProxyGroup(name = name, type = type)) }, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.Filled.Add, null, Modifier.size(14.dp))
            Text("Добавить", style = MaterialTheme.typography.labelMedium)
        }
    }
}

// ── Routing Rules ────────────────────────────────────────────────────────────

@Composable
internal fun RoutingRulesSection(
    rules: List<RoutingRule>, showAdd: Boolean, onToggleAdd: () -> Unit,
    onAddRule: (RoutingRule) -> Unit, onDeleteRule: (String) -> Unit,
    onToggleRule: (String) -> Unit, onApplyPreset: (List<RoutingRule>) -> Unit
) {
    // Uses the same list-then-form layout as the groups card, adding a switch on each rule and two
    // preset buttons.
    VpnCard(title = "Routing Rules", icon = Icons.Filled.Shuffle) {
        rules.forEach { rule ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // The switch ignores the value it reports and asks ConfigScreen to invert enabled
                // for this id. The shown state changes only when a new appConfig arrives.
                Switch(checked = rule.enabled, onCheckedChange = { onToggleRule(rule.id) }, modifier = Modifier.size(32.dp))
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    // Disabled rules stay listed but are dimmed.
                    Text("${rule.type.label}: ${rule.value}", color = if (rule.enabled) TextPrimary else TextTertiary, style = MaterialTheme.typography.bodySmall)
                }
                // The colour comes from an exhaustive when, so adding a RuleAction constant stops
                // compilation here until it gets a colour.
                Text(rule.action.name, color = when (rule.action) {
                    RuleAction.PROXY -> VpnCyan; RuleAction.DIRECT -> VpnGreen; RuleAction.REJECT -> VpnRed
                }, style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = { onDeleteRule(rule.id) }, Modifier.size(28.dp)) {
                    Icon(Icons.Filled.Delete, null, tint = VpnRed, modifier = Modifier.size(14.dp))
                }
            }
        }
        if (rules.isEmpty()) Text("Нет правил маршрутизации", color = TextTertiary, style = MaterialTheme.typography.bodySmall)

        Spacer(Modifier.height(8.dp))
        // Each preset replaces the whole rule list, dropping custom rules too. Pressing one preset
        // and then the other leaves only the second preset's rules.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TextButton(onClick = { onApplyPreset(ruDirectPreset()) }) {
                Text("🇷🇺 РФ напрямую", style = MaterialTheme.typography.labelSmall, color = VpnCyan)
            }
            TextButton(onClick = { onApplyPreset(blockedProxyPreset()) }) {
                Text("🚫 Заблокировано", style = MaterialTheme.typography.labelSmall, color = VpnCyan)
            }
        }
        // The presets above stay visible whether or not this form is open.
        AnimatedVisibility(showAdd) { AddRuleForm(onAddRule) }
        if (!showAdd) {
            TextButton(onClick = onToggleAdd) {
                Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = VpnCyan)
                Text("Добавить правило", color = VpnCyan, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Builds one RoutingRule from a chosen type, a typed value and a chosen action. The defaults are
 * DOMAIN_SUFFIX and PROXY.
 */
@Composable
internal fun AddRuleForm(onAdd: (RoutingRule) -> Unit) {
    var type by remember { mutableStateOf(RuleType.DOMAIN_SUFFIX) }
    var value by remember { mutableStateOf("") }
    var action by remember { mutableStateOf(RuleAction.PROXY) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // FINAL is filtered out, so this form cannot create a FINAL rule; every other RuleType
            // gets a chip.
            RuleType.entries.filter { it != RuleType.FINAL }.forEach { t ->
                FilterChip(selected = type == t, onClick = { type = t },
                    label = { Text(t.label, style = MaterialTheme.typography.labelSmall) }
                )
            }
        }
        VpnTextField(value, { value = it }, "Значение (напр. google.com)", Icons.Filled.Edit)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            RuleAction.entries.forEach { a ->
                FilterChip(selected = action == a, onClick = { action = a },
                    label = { Text(a.name, style = MaterialTheme.typography.labelSmall) }
                )
            }
        }
        // The only check is that the value is not blank. It is stored exactly as typed, without
        // trimming and with no format check for the chosen type.
        Button(onClick = { if (value.isNotBlank()) onAdd(RoutingRule(type = type, value = value, action = action)) }, modifier = Modifier.fillMaxWidth()) {
            Text("Добавить", style = MaterialTheme.typography.labelMedium)
        }
    }
}

// ── DNS ───────────────────────────────────────────────────────────────────────

@Composable
internal fun DNSSection(dns: DNSConfig, expanded: Boolean, onToggle: () -> Unit, onUpdate: (DNSConfig) -> Unit) {
    // The fields are seeded once from dns. remember has no key, so a later change to dns does not
    // refresh them while this card stays composed. The summary row below reads dns directly
    // instead.
    var servers by remember { mutableStateOf(dns.servers.joinToString(", ")) }
    var dohURL by remember { mutableStateOf(dns.dohURL) }

    VpnCard(title = "DNS", icon = Icons.Filled.Dns) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Shows the saved list, not the unsaved field text. With no servers saved, it shows
            // the default label.
            Text(dns.servers.joinToString(", ").ifBlank { "По умолчанию" }, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null, tint = TextTertiary)
        }
        AnimatedVisibility(expanded) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                VpnTextField(servers, { servers = it }, "DNS серверы (через запятую)", Icons.Filled.Dns)
                VpnTextField(dohURL, { dohURL = it }, "DoH URL", Icons.Filled.Edit)
                // Input "a, ,b ," splits into "a", " ", "b " and "". Trimming and dropping empties
                // saves ["a", "b"]. dohURL is saved untouched. A fresh DNSConfig replaces the old
                // one, so any field not passed here takes its default.
                Button(onClick = {
                    // Comma-separated input becomes the server list
                    onUpdate(DNSConfig(
                        servers = servers.split(",").map { it.trim() }.filter { it.isNotEmpty() },
                        dohURL = dohURL
                    ))
                }, modifier = Modifier.fillMaxWidth()) {
                    Text("Сохранить", style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

// ── Scenes ────────────────────────────────────────────────────────────────────

@Composable
internal fun ScenesSection(
    scenes: List<Scene>, servers: List<Server>, groups: List<ProxyGroup>,
    expanded: Boolean, onToggle: () -> Unit,
    onToggleScene: (String) -> Unit, onDeleteScene: (String) -> Unit, onAddScene: (Scene) -> Unit
) {
    // Unlike the other cards, this add-form flag is held by the section itself. It keeps its value
    // when the card is collapsed and reopened, though the form's own fields start over.
    var showAdd by remember { mutableStateOf(false) }
    VpnCard(title = "Сцены (автоматизация)", icon = Icons.Filled.PlayCircle) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The count covers all scenes, enabled or not.
            Text("${scenes.size} сцен", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null, tint = TextTertiary)
        }
        AnimatedVisibility(expanded) {
            Column {
                // Scene rows are composed only while the card is expanded.
                scenes.forEach { scene ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Switch(checked = scene.enabled, onCheckedChange = { onToggleScene(scene.id) }, modifier = Modifier.size(32.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(scene.name, color = if (scene.enabled) TextPrimary else TextTertiary, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                        IconButton(onClick = { onDeleteScene(scene.id) }, Modifier.size(28.dp)) {
                            Icon(Icons.Filled.Delete, null, tint = VpnRed, modifier = Modifier.size(14.dp))
                        }
                    }
                }
                // The form appears with a plain if, without animation. The button below stays
                // visible and flips the flag, so the same button both opens and closes the form.
                if (showAdd) {
                    AddSceneForm(servers, groups, onAddScene)
                }
                TextButton(onClick = { showAdd = !showAdd }) {
                    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = VpnCyan)
                    Text("Добавить сцену", color = VpnCyan, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Collects a name, one condition and one action type, then hands a new Scene to onAdd.
 */
@Composable
internal fun AddSceneForm(servers: List<Server>, groups: List<ProxyGroup>, onAdd: (Scene) -> Unit) {
    var name by remember { mutableStateOf("") }
    // The defaults are an SSID condition and a CONNECT action.
    var conditionType by remember { mutableStateOf(SceneConditionType.SSID) }
    var conditionValue by remember { mutableStateOf("") }
    var actionType by remember { mutableStateOf(SceneActionType.CONNECT) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        VpnTextField(name, { name = it }, "Название сцены", Icons.Filled.Label)
        Text("Условие", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The chip labels come from an exhaustive when, so a new SceneConditionType constant
            // fails compilation here until it gets a label.
            SceneConditionType.entries.forEach { t ->
                FilterChip(selected = conditionType == t, onClick = { conditionType = t },
                    label = { Text(when(t) { SceneConditionType.SSID -> "WiFi SSID"; SceneConditionType.NETWORK_TYPE -> "Сеть"; SceneConditionType.TIME_RANGE -> "Время" }, style = MaterialTheme.typography.labelSmall) }
                )
            }
        }
        // The hint follows the selected condition type; TIME_RANGE suggests "09:00-18:00". The
        // typed value is not parsed or checked against that shape.
        VpnTextField(conditionValue, { conditionValue = it }, when(conditionType) {
            SceneConditionType.SSID -> "Название WiFi сети"
            SceneConditionType.NETWORK_TYPE -> "wifi или cellular"
            SceneConditionType.TIME_RANGE -> "09:00-18:00"
        }, Icons.Filled.Edit)
        Text("Действие", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each action type gets a label through an exhaustive when, the same way as the
            // condition chips.
            SceneActionType.entries.forEach { t ->
                FilterChip(selected = actionType == t, onClick = { actionType = t },
                    label = { Text(when(t) { SceneActionType.CONNECT -> "Подключить"; SceneActionType.DISCONNECT -> "Отключить"; SceneActionType.SWITCH_SERVER -> "Сервер"; SceneActionType.SWITCH_GROUP -> "Группа" }, style = MaterialTheme.typography.labelSmall) }
                )
            }
        }
        // Both the name and the condition value must be non-blank, or the click does nothing.
        Button(onClick = {
            if (name.isNotBlank() && conditionValue.isNotBlank()) {
                // The scene always gets exactly one condition, and its action carries only the
                // type. Other Scene and SceneAction parameters keep their defaults, and the form
                // is not reset afterwards.
                onAdd(Scene(
                    name = name,
                    conditions = listOf(SceneCondition(conditionType, conditionValue)),
                    action = SceneAction(actionType)
                ))
            }
        }, modifier = Modifier.fillMaxWidth()) {
            Text("Добавить", style = MaterialTheme.typography.labelMedium)
        }
    }
}

// ── Presets ───────────────────────────────────────────────────────────────────

private fun ruDirectPreset(): List<RoutingRule> = listOf(
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "ru", action = RuleAction.DIRECT),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "su", action = RuleAction.DIRECT),
    RoutingRule(type = RuleType.DOMAIN_KEYWORD, value = "yandex", action = RuleAction.DIRECT),
    RoutingRule(type = RuleType.DOMAIN_KEYWORD, value = "mail.ru", action = RuleAction.DIRECT),
    RoutingRule(type = RuleType.DOMAIN_KEYWORD, value = "vk.com", action = RuleAction.DIRECT),
    RoutingRule(type = RuleType.GEOIP, value = "RU", action = RuleAction.DIRECT),
)

/**
 * Builds a new list on every call. All eight rules here are DOMAIN_SUFFIX with PROXY. The preset
 * above sends suffixes, keywords and one GEOIP code DIRECT. Applying either one replaces the
 * existing rules rather than merging with them.
 */
private fun blockedProxyPreset(): List<RoutingRule> = listOf(
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "youtube.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "googlevideo.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "instagram.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "facebook.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "twitter.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "x.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "linkedin.com", action = RuleAction.PROXY),
    RoutingRule(type = RuleType.DOMAIN_SUFFIX, value = "discord.com", action = RuleAction.PROXY),
)
