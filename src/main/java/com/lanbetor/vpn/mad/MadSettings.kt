package com.lanbetor.vpn.mad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The service's site, where a plan is chosen or renewed. */
internal const val MAD_SUBSCRIPTION_URL = "https://vpn-service.example/subscription"

/**
 * Account and settings: profile, subscription (plan, expiry, renew or choose), device picker and
 * refresh, the pages that open as sheets, and logout after a confirmation.
 */
@Composable
internal fun MadSettings(ui: MadUiState, actions: MadActions, back: () -> Unit, sheet: (String) -> Unit) {
    val account = ui.access ?: return
    val subscription = account.subscription
    var confirmLogout by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = back, content = MadAppLabels.backIcon)
            Title(t("settings.title"))
        }
        MadCard {
            Text(t("settings.profile.eyebrow"), color = MadPalette.muted, fontSize = 12.sp)
            Text(account.user.displayName ?: t("account.title"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(t("account.link.note"), color = MadPalette.muted, fontSize = 13.sp)
        }
        MadCard {
            Text(t("subscription.title"), color = MadPalette.muted, fontSize = 12.sp)
            val expiry = parseDate(subscription.expiresAt)
            Text(
                t(
                    when {
                        subscription.active -> "account.active"
                        expiry != null -> "account.expired"
                        else -> "account.none"
                    },
                ),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (subscription.active) MadPalette.green else MadPalette.ink,
            )
            subscription.plan?.let { plan ->
                MadValue(t("settings.plan.label"), t("settings.plan.$plan"))
            }
            if (expiry != null) MadValue(t("settings.expiry.label"), dateLabel(expiry))
            TextButton(
                onClick = { actions.open(MAD_SUBSCRIPTION_URL) },
                modifier = Modifier.fillMaxWidth(),
                content = MadSubscriptionButtonContent(subscription),
            )
        }
        Text(t("settings.devices.title"), color = MadPalette.muted, fontSize = 12.sp)
        MadCard {
            MadSettingsColumnContent(account, ui, sheet, actions, account.devices.find { it.id == ui.deviceId })
        }
        MadCard {
            MadSettingsRow(t("settings.widget"), t("settings.widget.caption")) { sheet("widget") }
            MadSettingsRow(t("settings.system"), t("settings.system.caption")) { sheet("system") }
            MadSettingsRow(t("settings.language"), t("settings.language.detail")) { sheet("language") }
            MadSettingsRow(t("android.apps.title"), t("android.apps.detail")) { sheet("apps") }
            MadSettingsRow(t("diagnostics.title"), t("diagnostics.detail")) { sheet("diagnostics") }
        }
        if (ui.error.isNotEmpty()) {
            Text(ui.error, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = actions.refresh, enabled = !ui.busy, content = MadAppLabels.retryLabel)
        }
        OutlinedButton(
            onClick = { confirmLogout = true },
            enabled = !ui.busy,
            modifier = Modifier.fillMaxWidth(),
            content = MadAppLabels.logoutLabel,
        )
    }
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = {
                TextButton(
                    onClick = { confirmLogout = false; actions.logout() },
                    content = MadAppLabels.confirmLogoutLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }, content = MadAppLabels.cancelLogoutLabel)
            },
            title = MadAppLabels.logoutTitle,
            text = MadAppLabels.logoutDetail,
        )
    }
}

/** White rounded card holding a settings group. */
@Composable
private fun MadCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(22.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

@Composable
private fun MadValue(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = MadPalette.muted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun MadSettingsRow(title: String, caption: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = MadPalette.ink)
        Text(caption, color = MadPalette.muted, fontSize = 12.sp)
    }
}
