package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.textSecondary

// This part of the server edit screen lays out the AmneziaWG section: the key fields,
// the address fields and the obfuscation parameter fields, grouped into rows.
@Composable
private fun AmneziaWGFields(
    privateKey: String, onPK: (String) -> Unit,
    wgPublicKey: String, onServerPK: (String) -> Unit,
    presharedKey: String, onPSK: (String) -> Unit,
    peerAddress: String, onPeerAddr: (String) -> Unit,
    wgAddress: String, onWgAddr: (String) -> Unit,
    wgDns: String, onWgDns: (String) -> Unit,
    wgMtu: String, onWgMtu: (String) -> Unit,
    wgJc: String, onWgJc: (String) -> Unit,
    wgJmin: String, onWgJmin: (String) -> Unit,
    wgJmax: String, onWgJmax: (String) -> Unit,
    wgS1: String, onWgS1: (String) -> Unit,
    wgS2: String, onWgS2: (String) -> Unit,
    wgH1: String, onWgH1: (String) -> Unit,
    wgH2: String, onWgH2: (String) -> Unit,
    wgH3: String, onWgH3: (String) -> Unit,
    wgH4: String, onWgH4: (String) -> Unit,
) {
    VpnCard(title = "AmneziaWG", icon = Icons.Filled.Lock) {
        // Shared spacing for the section label's top padding and the parameter rows; the address
        // row uses its own 10.dp gap.
        val sp = 8.dp
        // Every value is passed in and every edit goes back through its callback; this composable
        // holds no state of its own.
        VpnTextField(privateKey, onPK, "Private Key", Icons.Filled.VpnKey, singleLine = true)
        VpnTextField(wgPublicKey, onServerPK, "Server Public Key", Icons.Filled.VpnKey)
        VpnTextField(presharedKey, onPSK, "Preshared Key (optional)", Icons.Filled.VpnKey, singleLine = true)
        VpnTextField(peerAddress, onPeerAddr, "Peer Address (optional)", Icons.Filled.Cloud)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // These labels show example values rather than field names, so changing them changes
            // what the user sees as the expected format.
            VpnTextField(wgAddress, onWgAddr, "10.8.0.2/24", Icons.Filled.Router, Modifier.weight(1f))
            VpnTextField(wgDns, onWgDns, "1.1.1.1", Icons.Filled.Dns, Modifier.weight(1f))
        }
        // KeyboardType.Number only picks the soft keyboard layout; the value still arrives as a
        // String and is not restricted to digits here, so any parsing happens wherever these
        // strings are read.
        VpnTextField(wgMtu, onWgMtu, "MTU (1280)", Icons.Filled.Tune, keyboardType = KeyboardType.Number)
        Text("Обфускация", modifier = Modifier.padding(top = sp), color = textSecondary, style = MaterialTheme.typography.labelMedium)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            // Equal weights give each of the three fields a third of the width left after the
            // gaps.
            VpnTextField(wgJc, onWgJc, "Jc", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgJmin, onWgJmin, "Jmin", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgJmax, onWgJmax, "Jmax", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgS1, onWgS1, "S1", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgS2, onWgS2, "S2", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        // Four equal weights split what is left after three 8.dp gaps, so each field gets (width −
        // 24.dp) / 4; a fifth field would shrink all of them further.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgH1, onWgH1, "H1", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH2, onWgH2, "H2", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH3, onWgH3, "H3", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH4, onWgH4, "H4", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
    }
}
