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
import com.lanbetor.vpn.ui.theme.textPrimary
import com.lanbetor.vpn.ui.theme.vpnCyan
import com.lanbetor.vpn.ui.theme.vpnRed

// ── Bodies of the ConfigScreenComposables slots, in the order the sections use them ──────────

// Top bar title
@Composable
internal fun ConfigScreenTitle() {
    Text("Конфигурация", color = textPrimary, style = MaterialTheme.typography.titleLarge)
}

// Proxy group delete icon
@Composable
internal fun GroupDeleteIcon() {
    Icon(Icons.Filled.Delete, null, tint = vpnRed, modifier = Modifier.size(14.dp))
}

// "Add group" button content
@Composable
internal fun AddGroupButtonContent() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = vpnCyan)
    Text("Добавить группу", color = vpnCyan, style = MaterialTheme.typography.bodySmall)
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
    Icon(Icons.Filled.Delete, null, tint = vpnRed, modifier = Modifier.size(14.dp))
}

// Preset buttons
@Composable
internal fun DirectRuPresetLabel() {
    Text("🇷🇺 РФ напрямую", style = MaterialTheme.typography.labelSmall, color = vpnCyan)
}

@Composable
internal fun BlockedPresetLabel() {
    Text("🚫 Заблокировано", style = MaterialTheme.typography.labelSmall, color = vpnCyan)
}

// "Add rule" button content
@Composable
internal fun AddRuleButtonContent() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = vpnCyan)
    Text("Добавить правило", color = vpnCyan, style = MaterialTheme.typography.bodySmall)
}
