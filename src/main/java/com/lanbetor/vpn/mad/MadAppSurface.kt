/*
 * Picks one main screen from the UI state and overlays an optional bottom sheet. The two
 * MutableState parameters act as shared navigation state, which child screens change through
 * callbacks. Restoring shows a spinner, a null access shows login, the settings flag shows
 * settings, and otherwise home is shown. The sheet stays open while its key is non-empty, and
 * dismissing it resets the key to empty.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.VpnState

/** Full-screen ground surface: restoring spinner, login, settings or home, plus the bottom sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MadAppSurface(
    ui: MadUiState,
    actions: MadActions,
    settings: MutableState<Boolean>,
    sheet: MutableState<String>,
    state: VpnState,
    vpnError: String?,
    since: Long,
    traffic: Pair<Long, Long>,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MadPalette.ground) {
        Box(
            modifier = Modifier.fillMaxSize().safeDrawingPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branches are checked in order, so while restoring is true the spinner shows even if
            // access is null or settings is true, and the settings flag only matters once access
            // is non-null.
            when {
                ui.restoring -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    Image(painterResource(R.drawable.mad_mark), null, Modifier.size(64.dp))
                    CircularProgressIndicator(color = MadPalette.violet, strokeWidth = 2.dp)
                    Text(t("account.restoring"), color = MadPalette.muted)
                }
                ui.access == null -> MadLogin(ui, actions)
                // Settings gets a close callback that clears the flag and a callback that stores
                // whatever sheet key it passes.
                settings.value -> MadSettings(ui, actions, { settings.value = false }, { sheet.value = it })
                else -> MadHome(ui, state, vpnError, since, traffic, actions,
                    { settings.value = true }, { sheet.value = "devices" })
            }
            // Checked separately from the when, so a non-empty key opens the sheet over whichever
            // of the four screens is showing.
            if (sheet.value.isNotEmpty()) {
                ModalBottomSheet(
                    onDismissRequest = { sheet.value = "" },
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    containerColor = MadPalette.ground,
                ) {
                    // The content is given the MutableState itself rather than the key, so it can
                    // read and change which sheet is open.
                    MadAppSheetContent(ui, actions, sheet)
                }
            }
        }
    }
}
