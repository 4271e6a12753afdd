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
internal fun ConfigScreenLambda1() {
    Text("Конфигурация", color = textPrimary, style = MaterialTheme.typography.titleLarge)
}

// Proxy group delete icon
@Composable
internal fun ConfigScreenLambda4() {
    Icon(Icons.Filled.Delete, null, tint = vpnRed, modifier = Modifier.size(14.dp))
}

// "Add group" button content
@Composable
internal fun ConfigScreenLambda5() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = vpnCyan)
    Text("Добавить группу", color = vpnCyan, style = MaterialTheme.typography.bodySmall)
}

// Add group form button content
@Composable
internal fun ConfigScreenLambda6() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp))
    Text("Добавить", style = MaterialTheme.typography.labelMedium)
}

// Routing rule delete icon
@Composable
internal fun ConfigScreenLambda7() {
    Icon(Icons.Filled.Delete, null, tint = vpnRed, modifier = Modifier.size(14.dp))
}

// Preset buttons
@Composable
internal fun ConfigScreenLambda8() {
    Text("🇷🇺 РФ напрямую", style = MaterialTheme.typography.labelSmall, color = vpnCyan)
}

@Composable
internal fun ConfigScreenLambda9() {
    Text("🚫 Заблокировано", style = MaterialTheme.typography.labelSmall, color = vpnCyan)
}

// "Add rule" button content
@Composable
internal fun ConfigScreenLambda10() {
    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = vpnCyan)
    Text("Добавить правило", color = vpnCyan, style = MaterialTheme.typography.bodySmall)
}
