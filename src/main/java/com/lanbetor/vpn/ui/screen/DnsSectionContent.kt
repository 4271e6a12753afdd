/*
 * Edits a DNS server list and an optional DoH URL in two text fields, then builds a DNSConfig from
 * them and passes it to onUpdate when the button is pressed. Both texts live in MutableState
 * objects supplied by the caller, so this class only reads and writes them and the caller keeps
 * the typed values.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanbetor.vpn.data.model.DNSConfig
import com.lanbetor.vpn.ui.component.VpnTextField

private class DnsSectionContent(
    private val onUpdate: (DNSConfig) -> Unit,
    private val serversState: MutableState<String>,
    private val dohUrlState: MutableState<String>,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each field writes every change straight into its state, so the button reads whatever
            // text is current at the moment it is pressed.
            VpnTextField(
                serversState.value,
                { serversState.value = it },
                "1.1.1.1, 8.8.8.8",
                Icons.Filled.Dns,
            )
            VpnTextField(
                dohUrlState.value,
                { dohUrlState.value = it },
                "DoH URL (optional)",
                Icons.Filled.Link,
            )
            Button(
                onClick = {
                    onUpdate(
                        DNSConfig(
                            serversState.value.split(",")
                                .map { it.trim() }.filter { it.isNotBlank() },
                            dohUrlState.value,
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Update DNS")
            }
        }
    }
}
