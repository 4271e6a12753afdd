package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.TLSMode

// === Picker Composables ===

@Composable
private fun ProtocolPicker(
    selected: ProxyProtocol,
    onSelect: (ProxyProtocol) -> Unit
) {
    // Chips keep no state of their own and show as selected only once the caller passes the chosen
    // value back in. FlowRow wraps the chips onto new lines as protocols are added.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // SOCKS5 and HTTP are not offered as choices.
        ProxyProtocol.entries.filter {
            // If selected is SOCKS5 or HTTP, no chip shows as selected until the user picks one.
            it != ProxyProtocol.SOCKS5 && it != ProxyProtocol.HTTP
        }.forEach { protocol ->
            FilterChip(
                selected = selected == protocol,
                onClick = { onSelect(protocol) },
                label = {
                    ProtocolChipLabel(protocol)
                }
            )
        }
    }
}

@Composable
private fun TransportPicker(
    transport: ProxyTransport,
    onSelect: (ProxyTransport) -> Unit
) {
    // A transport other than TCP or WS leaves both chips unselected. This Row does not wrap, so
    // any added chip must fit on one line.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only TCP and WS are offered as transports.
        listOf(ProxyTransport.TCP, ProxyTransport.WS).forEach { t ->
            FilterChip(
                selected = transport == t,
                onClick = { onSelect(t) },
                label = {
                    Text(t.displayName, style = MaterialTheme.typography.labelSmall)
                }
            )
        }
    }
}

@Composable
private fun TLSPicker(
    mode: TLSMode,
    onSelect: (TLSMode) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Every TLSMode entry gets a chip, in declaration order, in a Row that does not wrap.
        TLSMode.entries.forEach { m ->
            FilterChip(
                selected = mode == m,
                onClick = { onSelect(m) },
                label = {
                    Text(m.displayName, style = MaterialTheme.typography.labelSmall)
                }
            )
        }
    }
}
