/*
 * Renders the TURN section of a server edit form inside a parent Column, reading and writing state
 * objects that the caller creates and owns. Each control shows the current value and writes user
 * edits straight back into its MutableState, so the caller sees every change without extra
 * callbacks. When TURN is off, only the on/off switch is shown. When it is on, the section adds a
 * source picker, one input field chosen by the selected source, a UDP switch and a
 * connection-count field.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.TextSecondary

@Composable
private fun ColumnScope.ServerEditTurnContent(
    turnEnabledState: MutableState<Boolean>,
    turnSourceState: MutableState<TurnSource>,
    turnVkLinkState: MutableState<String>,
    turnMaxTargetUserIdState: MutableState<String>,
    turnUseUdpState: MutableState<Boolean>,
    turnNumConnsState: MutableState<String>,
) {
    // Reading each value here subscribes this composable to that state, so any write from a
    // control below triggers recomposition with the new value.
    val turnEnabled = turnEnabledState.value
    val turnSource = turnSourceState.value
    val turnVkLink = turnVkLinkState.value
    val turnMaxTargetUserId = turnMaxTargetUserIdState.value
    val turnUseUdp = turnUseUdpState.value
    val turnNumConns = turnNumConnsState.value

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Включить TURN", color = TextSecondary)
        Switch(checked = turnEnabled, onCheckedChange = { turnEnabledState.value = it })
    }
    // Hiding the controls does not clear their states, so values typed earlier survive turning
    // TURN off and on again.
    if (turnEnabled) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per enum entry, with exactly one selected by equality with the current
            // source.
            TurnSource.entries.forEach { source ->
                FilterChip(
                    selected = turnSource == source,
                    onClick = { turnSourceState.value = source },
                    label = { Text(source.displayName) },
                )
            }
        }
        // Only the field for the active source is shown; the other source's text stays in its
        // state untouched.
        when (turnSource) {
            TurnSource.VK -> {
                VpnTextField(
                    value = turnVkLink,
                    onValueChange = { turnVkLinkState.value = it },
                    placeholder = "https://vk.com/call/join/...",
                    icon = Icons.Filled.Link,
                )
            }
            TurnSource.MAX -> {
                VpnTextField(
                    value = turnMaxTargetUserId,
                    onValueChange = { turnMaxTargetUserIdState.value = it },
                    placeholder = "User ID для звонка",
                    icon = Icons.Filled.Person,
                    keyboardType = KeyboardType.Number,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("UDP режим", color = TextSecondary)
            Switch(checked = turnUseUdp, onCheckedChange = { turnUseUdpState.value = it })
        }
        // The count is stored as text, so an empty or non-numeric entry reaches the state
        // unchanged; this function does no parsing or range check.
        VpnTextField(
            value = turnNumConns,
            onValueChange = { turnNumConnsState.value = it },
            placeholder = "Connections (4)",
            icon = Icons.Filled.Tune,
            keyboardType = KeyboardType.Number,
        )
    }
}
