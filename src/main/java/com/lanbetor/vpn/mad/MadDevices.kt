/*
 * Lists the account's devices from ui.access as tappable rows and marks the one matching
 * ui.deviceId. Selecting a row calls actions.selectDevice and then closes the sheet through done.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Device picker sheet: the account's devices, each named by its label or its 1-based position.
 * Choosing one loads that device's access and closes the sheet through done.
 */
@Composable
internal fun MadDevices(ui: MadUiState, actions: MadActions, done: () -> Unit) {
    // A missing access or an empty device list both lead to the "no slots" message below.
    val devices = ui.access?.devices.orEmpty()
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Title(t("settings.devices.picker.title"))
        Text(t("settings.devices.picker.detail"), color = MadPalette.muted, lineHeight = 22.sp)
        if (devices.isEmpty()) Text(t("device.no.slots"), color = MadPalette.muted)
        devices.forEachIndexed { index, device ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(18.dp))
                    .clickable(enabled = !ui.busy) {
                        // selectDevice is called before done, so the selection is requested before
                        // the sheet is dismissed; rows ignore taps while ui.busy.
                        actions.selectDevice(device.id)
                        done()
                    }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank or null label falls back to the 1-based position. Example: an unnamed
                // third device is shown with the number 3.
                Text(
                    device.label?.takeIf { it.isNotBlank() } ?: t("settings.devices.number", index + 1),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // The marker compares ids, so it follows ui.deviceId even when it is not the
                // device that was tapped.
                if (device.id == ui.deviceId) Text(t("device.selected"), color = MadPalette.violet, fontSize = 12.sp)
            }
        }
        // Reuses the shared close label lambda instead of creating a new one here.
        TextButton(onClick = done, content = MadAppLabels.closeLabel)
    }
}
