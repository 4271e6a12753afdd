package com.lanbetor.vpn.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.textSecondary

/**
 * Holds no state of its own. Each field shows the value passed in and reports edits through its
 * callback, so the caller must pass the new value back for typing to appear.
 */
@Composable
private fun VLESSFields(
    uuid: String, onUUID: (String) -> Unit,
    flow: String, onFlow: (String) -> Unit,
    transport: ProxyTransport, onTransport: (ProxyTransport) -> Unit,
    tls: TLSMode, onTLS: (TLSMode) -> Unit,
    sni: String, onSNI: (String) -> Unit,
    fingerprint: String, onFingerprint: (String) -> Unit,
    realityPubKey: String, onRealityPubKey: (String) -> Unit,
    realityShortId: String, onRealityShortId: (String) -> Unit,
    wsPath: String, onWsPath: (String) -> Unit,
    grpcService: String, onGrpcService: (String) -> Unit
) {
    VpnCard(title = "VLESS", icon = Icons.Filled.Security) {
        VpnTextField(value = uuid, onValueChange = onUUID, label = "UUID", icon = Icons.Filled.Fingerprint)
        // The text in parentheses is a sample value; this code applies no default.
        VpnTextField(value = flow, onValueChange = onFlow, label = "Flow (xtls-rprx-vision)", icon = Icons.Filled.SwapHoriz)
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TLSPicker(tls, onTLS)
        // SNI and fingerprint show in every TLS mode, not only REALITY.
        VpnTextField(value = sni, onValueChange = onSNI, label = "SNI", icon = Icons.Filled.Language)
        VpnTextField(value = fingerprint, onValueChange = onFingerprint, label = "Fingerprint (chrome)", icon = Icons.Filled.Fingerprint)
        // Reality key and short ID appear only in REALITY mode. Hiding them does not clear them:
        // the caller keeps the old values and goes on passing them in.
        if (tls == TLSMode.REALITY) {
            VpnTextField(value = realityPubKey, onValueChange = onRealityPubKey, label = "Reality Public Key", icon = Icons.Filled.Key)
            VpnTextField(value = realityShortId, onValueChange = onRealityShortId, label = "Reality Short ID", icon = Icons.Filled.Tag)
        }
        // Transport holds one value, so at most one of the WebSocket path and gRPC service fields
        // shows at a time. A hidden one keeps whatever the caller last stored.
        if (transport == ProxyTransport.WS) {
            VpnTextField(value = wsPath, onValueChange = onWsPath, label = "WebSocket Path", icon = Icons.Filled.Route)
        }
        if (transport == ProxyTransport.GRPC) {
            VpnTextField(value = grpcService, onValueChange = onGrpcService, label = "gRPC Service Name", icon = Icons.Filled.Route)
        }
    }
}

/**
 * Same hoisted pattern as VLESSFields. Among transport-specific settings, this form offers only
 * the WebSocket path.
 */
@Composable
private fun VMessFields(
    uuid: String, onUUID: (String) -> Unit,
    security: String, onSecurity: (String) -> Unit,
    transport: ProxyTransport, onTransport: (ProxyTransport) -> Unit,
    tls: TLSMode, onTLS: (TLSMode) -> Unit,
    sni: String, onSNI: (String) -> Unit,
    wsPath: String, onWsPath: (String) -> Unit
) {
    VpnCard(title = "VMess", icon = Icons.Filled.Security) {
        VpnTextField(value = uuid, onValueChange = onUUID, label = "UUID", icon = Icons.Filled.Fingerprint)
        VpnTextField(value = security, onValueChange = onSecurity, label = "Security (auto)", icon = Icons.Filled.Shield)
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = textSecondary)
        TLSPicker(tls, onTLS)
        VpnTextField(value = sni, onValueChange = onSNI, label = "SNI", icon = Icons.Filled.Language)
        if (transport == ProxyTransport.WS) {
            VpnTextField(value = wsPath, onValueChange = onWsPath, label = "WebSocket Path", icon = Icons.Filled.Route)
        }
    }
}
