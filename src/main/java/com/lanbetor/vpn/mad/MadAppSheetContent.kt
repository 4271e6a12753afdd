/*
 * Renders the body of a bottom sheet, choosing the page by the string key held in the shared sheet
 * state. "devices" and "apps" hand off to their own composables, and "diagnostics" shows a report
 * with run and share actions. Any other key becomes a settings page whose text keys are built from
 * the sheet name, and a spacer after every page adds bottom room.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller owns sheet, and the devices page clears it by writing an empty string through its
 * callback.
 */
@Composable
internal fun ColumnScope.MadAppSheetContent(
    ui: MadUiState,
    actions: MadActions,
    sheet: MutableState<String>,
) {
        when (sheet.value) {
            "devices" -> MadDevices(ui, actions) { sheet.value = "" }
            "apps" -> MadAppBypass()
            "diagnostics" -> {
                Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                    Title(t("diagnostics.title"))
                    Text(t("diagnostics.detail"), color = MadPalette.muted)
                    ui.diagnostics?.let { Text(it, fontSize = 15.sp, lineHeight = 24.sp) }
                    ActionButton(t("diagnostics.run"), false, false, actions.diagnostics)
                    // The share button appears only once a report exists, so share is handed the
                    // current report text.
                    if (ui.diagnostics != null) {
                        TextButton(onClick = { actions.share(ui.diagnostics) }) { Text(t("diagnostics.share")) }
                    }
                    Text(t("diagnostics.privacy"), color = MadPalette.muted, fontSize = 12.sp)
                }
            }
            else -> {
                // Any other sheet is a settings page keyed by its name
                Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                    // For example, sheet "widget" reads the title "settings.widget" and the detail
                    // "android.widget.detail".
                    Title(t("settings." + sheet.value))
                    Text(t("android." + sheet.value + ".detail"), color = MadPalette.muted, lineHeight = 24.sp)
                    // Only these three keys get an action button, and any other name shows just
                    // the title and detail.
                    when (sheet.value) {
                        "widget" -> ActionButton(t("android.add.widget"), false, false, actions.addWidget)
                        "system" -> ActionButton(t("settings.system.short"), false, false, actions.system)
                        "language" -> ActionButton(t("settings.language"), false, false, actions.language)
                        else -> Unit
                    }
                }
            }
        }
        // Navigation bar padding keeps the last item above the system navigation bar.
        Spacer(Modifier.navigationBarsPadding().height(18.dp))
}
