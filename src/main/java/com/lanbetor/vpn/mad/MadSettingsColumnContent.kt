/*
 * Draws the device-selection row and the refresh button inside a settings column. The row shows
 * the chosen device and, when tapped, asks the caller to open the "devices" sheet through the
 * sheet callback. The account supplies the subscription state and the device list, and the ui
 * state supplies the busy flag that disables both controls while an operation runs.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.MadSettingsColumnContent(
    account: MadAccess,
    ui: MadUiState,
    sheet: (String) -> Unit,
    actions: MadActions,
    current: MadDevice?,
) {
        // The row can be tapped only when the subscription is active, at least one device exists
        // and nothing is busy; otherwise it still shows but ignores taps.
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = account.subscription.active && account.devices.isNotEmpty() && !ui.busy,
                    onClick = { sheet("devices") },
                )
                .padding(17.dp)
                .semantics { testTag = "choose-device" },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon sits in a fixed 48 dp tile with a faint violet tint, so the row height
            // stays the same whatever the text.
            Box(
                modifier = androidx.compose.ui.Modifier
                    .size(48.dp)
                    .background(MadPalette.violet.copy(alpha = 0.08f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.PhoneIphone,
                    contentDescription = null,
                    tint = MadPalette.violet,
                )
            }
            // weight(1f) gives the text column all the width left over, which pushes the chevron
            // to the far end of the row.
            Column(
                modifier = androidx.compose.ui.Modifier
                    .padding(start = 13.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // The title falls back in steps: a non-blank label, then the device's 1-based
                // position, then the "choose" text. For example, a current device with a blank
                // label at index 1 shows number 2. If current is not in account.devices, indexOf
                // returns -1 and the number shown is 0.
                val title = current?.label?.takeIf { it.isNotBlank() }
                    ?: current?.let { t("settings.devices.number", account.devices.indexOf(it) + 1) }
                    ?: t("settings.devices.choose")
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The subtitle depends only on whether a device is selected, not on its label.
                Text(
                    if (current == null) t("settings.devices.unselected") else t("settings.devices.current"),
                    color = MadPalette.muted,
                    fontSize = 12.sp,
                )
            }
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                tint = MadPalette.muted,
            )
        }
        HorizontalDivider(
            modifier = androidx.compose.ui.Modifier.padding(horizontal = 17.dp),
            color = MadPalette.ground,
        )
        // Refresh is disabled while busy, so a second refresh cannot start before the first
        // finishes; its content comes from MadSettingsRefresh(ui).
        TextButton(
            onClick = actions.refresh,
            enabled = !ui.busy,
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            content = MadSettingsRefresh(ui),
        )
}
