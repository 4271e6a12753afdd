package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField

// WireGuard section of the server edit form: a card holding the private key,
// server public key, peer address, tunnel address, DNS and MTU fields.
@Composable
private fun WireGuardFields(
    privateKey: String, onPrivateKey: (String) -> Unit,
    publicKey: String, onPublicKey: (String) -> Unit,
    peerAddress: String, onPeerAddress: (String) -> Unit,
    wgAddress: String, onWgAddress: (String) -> Unit,
    dns: String, onDns: (String) -> Unit,
    mtu: String, onMtu: (String) -> Unit,
) = VpnCard(eyebrow = "WireGuard", icon = Icons.Filled.Lock) {
    // Only the private key is masked; the server public key is shown in clear.
    VpnTextField(privateKey, onPrivateKey, "Private Key", Icons.Filled.VpnKey, password = true)
    VpnTextField(publicKey, onPublicKey, "Server Public Key", Icons.Filled.VpnKey)
    VpnTextField(peerAddress, onPeerAddress, "Peer Address (optional)", Icons.Filled.Cloud)
    // weight(1f) on both fields gives the tunnel address and DNS equal halves of the row, and
    // Alignment.Top keeps their tops level if their heights differ.
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.Top) {
        // These two fields use sample values as their labels to show the expected format.
        VpnTextField(wgAddress, onWgAddress, "10.7.0.2/32", Icons.Filled.Router, Modifier.weight(1f))
        VpnTextField(dns, onDns, "1.1.1.1", Icons.Filled.Dns, Modifier.weight(1f))
    }
    // The Number keyboard only changes the keyboard shown; onMtu still receives a String.
    VpnTextField(mtu, onMtu, "MTU (1280)", Icons.Filled.Tune, keyboard = KeyboardType.Number)
}
