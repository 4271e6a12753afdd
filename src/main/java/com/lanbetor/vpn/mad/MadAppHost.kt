/*
 * Holds the app's root composable and two building blocks shared by its screens. MadApp owns the
 * settings flag and the open-sheet key as MutableState objects and passes them down unchanged, so
 * MadAppSurface can both read and change them. Title and ActionButton give headings and full-width
 * buttons the same look everywhere.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanbetor.vpn.data.VpnState

/**
 * The app's root: keeps whether settings are open and which bottom sheet is showing (empty means
 * none) across recompositions, and draws MadAppSurface with them.
 */
@Composable
fun MadApp(
    ui: MadUiState,
    vpn: VpnState,
    vpnError: String?,
    connectedSince: Long,
    traffic: Pair<Long, Long>,
    actions: MadActions,
) {
    // Both are plain remember, not rememberSaveable, so the settings screen and any open sheet
    // close when the activity is recreated.
    val settings = remember { mutableStateOf(false) }
    val sheet = remember { mutableStateOf("") }
    // Only primary and secondary come from the palette; the other scheme colours keep their light
    // defaults.
    MaterialTheme(colorScheme = lightColorScheme(primary = MadPalette.violet, secondary = MadPalette.blue)) {
        MadAppSurface(ui, actions, settings, sheet, vpn, vpnError, connectedSince, traffic)
    }
}

/** Screen and sheet heading. */
@Composable
internal fun Title(text: String) {
    Text(text, fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.Bold, color = MadPalette.ink)
}

/**
 * Full-width button; busy shows a spinner in place of the label and ignores taps, secondary draws
 * it outlined instead of filled.
 */
@Composable
internal fun ActionButton(label: String, busy: Boolean, secondary: Boolean, onClick: () -> Unit) {
    // Both button variants share this 54 dp full-width size.
    val modifier = Modifier.fillMaxWidth().height(54.dp)
    // One content lambda is given to both button types, so a busy button shows the same spinner
    // whether it is filled or outlined.
    val content: @Composable RowScope.() -> Unit = {
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = MadPalette.violet)
        else Text(label, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    if (secondary) {
        // enabled is false while busy, which is what makes the button ignore taps during work.
        OutlinedButton(onClick = onClick, enabled = !busy, modifier = modifier, content = content)
    } else {
        Button(
            onClick = onClick,
            enabled = !busy,
            modifier = modifier,
            colors = ButtonDefaults.buttonColors(containerColor = MadPalette.violet, contentColor = Color.White),
            content = content,
        )
    }
}
