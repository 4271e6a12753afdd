package com.lanbetor.vpn.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.textSecondary

// Editor blocks for the Trojan, Shadowsocks and Hysteria2 protocols; each block
// is a card of text fields laid out for that protocol.
@Composable private fun TrojanFields(
    password: String, onPassword: (String) -> Unit,
    transport: ProxyTransport, onTransport: (ProxyTransport) -> Unit,
    tls: TLSMode, onTLS: (TLSMode) -> Unit,
    sni: String, onSNI: (String) -> Unit,
    wsPath: String, onWsPath: (String) -> Unit,
) {
    // These blocks keep no state of their own: each value comes in as a parameter and each edit
    // goes out through its matching callback.
    VpnCard("Trojan", Icons.Filled.Security) {
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TLSPicker(tls, onTLS)
        // SNI stays visible whatever TLS mode is picked; only the path depends on the transport.
        VpnTextField(sni, onSNI, "SNI", Icons.Filled.Language)
        // The path field only applies to the WebSocket transport
        if (transport == ProxyTransport.WS) {
            // Hiding this field does not touch wsPath, so a path typed earlier is still passed in
            // if the transport goes back to WS.
            VpnTextField(wsPath, onWsPath, "WebSocket Path", Icons.Filled.Route)
        }
    }
}

@Composable private fun ShadowsocksFields(
    method: String, onMethod: (String) -> Unit,
    password: String, onPassword: (String) -> Unit,
) {
    VpnCard("Shadowsocks", Icons.Filled.Security) {
        // The method is free text; the name in the label is only a hint, not a default.
        VpnTextField(method, onMethod, "Method (aes-256-gcm)", Icons.Filled.Shield)
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
    }
}

@Composable private fun Hysteria2Fields(
    password: String, onPassword: (String) -> Unit,
    obfs: String, onObfs: (String) -> Unit,
    obfsPassword: String, onObfsPassword: (String) -> Unit,
    sni: String, onSNI: (String) -> Unit,
) {
    VpnCard("Hysteria2", Icons.Filled.Security) {
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
        VpnTextField(sni, onSNI, "SNI", Icons.Filled.Language)
        // Obfs type is free text too; the label only suggests a value.
        VpnTextField(obfs, onObfs, "Obfs type (salamander)", Icons.Filled.Shuffle)
        VpnTextField(obfsPassword, onObfsPassword, "Obfs password", Icons.Filled.Key)
    }
}
