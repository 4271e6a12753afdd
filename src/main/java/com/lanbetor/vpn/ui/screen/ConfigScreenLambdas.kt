/*
 * Supplies small fixed composable bodies for slots of the configuration screen: a title, delete
 * icons, and the contents of add and preset buttons. The add-button bodies emit an Icon and a Text
 * as siblings with no Row of their own. They therefore depend on the enclosing button's row layout
 * to sit side by side.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.VpnCyan
import com.lanbetor.vpn.ui.theme.VpnRed

// ── Bodies of the ConfigScreenComposables slots, in the order the sections use them ──────────

// Top bar title
@Composable
internal fun ConfigScreenTitle() {
    Text("Конфигурация", color = TextPrimary, style = MaterialTheme.typography.titleLarge)
}

// Proxy group delete icon
@Composable
internal fun GroupDeleteIcon() {
    // The group and rule delete icons are identical: 14.dp, VpnRed, with no content description.
    Icon(Icons.Filled.Delete, null, tint = VpnRed, modifier = Modifier.size(14.dp))
}

// "Add group" button content
@Composable
internal fun AddGroupButtonContent() {
    // Icon and text share VpnCyan. The form variant below sets no tint or color, so it takes the
    // enclosing button's content color.
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = VpnCyan)
    Text("Добавить группу", color = VpnCyan, style = MaterialTheme.typography.bodySmall)
}

// Add group form button content
@Composable
internal fun AddGroupFormButtonContent() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp))
    Text("Добавить", style = MaterialTheme.typography.labelMedium)
}

// Routing rule delete icon
@Composable
internal fun RuleDeleteIcon() {
    Icon(Icons.Filled.Delete, null, tint = VpnRed, modifier = Modifier.size(14.dp))
}

// Preset buttons
@Composable
internal fun DirectRuPresetLabel() {
    // Both preset labels use labelSmall in VpnCyan; the emoji are part of the string.
    Text("🇷🇺 РФ напрямую", style = MaterialTheme.typography.labelSmall, color = VpnCyan)
}

@Composable
internal fun BlockedPresetLabel() {
    Text("🚫 Заблокировано", style = MaterialTheme.typography.labelSmall, color = VpnCyan)
}

// "Add rule" button content
@Composable
internal fun AddRuleButtonContent() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = VpnCyan)
    Text("Добавить правило", color = VpnCyan, style = MaterialTheme.typography.bodySmall)
}
