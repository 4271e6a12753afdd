package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.data.model.WireGuardConfig
import com.lanbetor.vpn.data.model.AmneziaWGConfig
import com.lanbetor.vpn.data.model.HTTPProxyConfig
import com.lanbetor.vpn.data.model.Hysteria2Config
import com.lanbetor.vpn.data.model.ShadowsocksConfig
import com.lanbetor.vpn.data.model.Socks5Config
import com.lanbetor.vpn.data.model.TrojanConfig
import com.lanbetor.vpn.data.model.TurnOverlayConfig
import com.lanbetor.vpn.data.model.VLESSConfig
import com.lanbetor.vpn.data.model.VMessConfig
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.theme.DarkBackground

/**
 * Edits one server as a form and hands the result to onSave only from the check action; back calls
 * onBack without saving. Each field is its own state, seeded once from existing because remember
 * has no key, so if existing changes while this screen stays in composition the fields keep their
 * earlier values.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerEditScreen(
    existing: Server?,
    onSave: (Server) -> Unit,
    onBack: () -> Unit,
) {
    // isNew only chooses the title text.
    val isNew = existing == null

    val name    = remember { mutableStateOf(existing?.name    ?: "") }
    val address = remember { mutableStateOf(existing?.address ?: "") }
    // A new server starts as WireGuard.
    val proto   = remember { mutableStateOf(existing?.proto   ?: ProxyProtocol.WIREGUARD) }

    // WireGuard
    val wgPrivateKey   = remember { mutableStateOf(existing?.wireGuardConfig?.privateKey   ?: "") }
    // Each protocol's fields are seeded from that protocol's config on existing. When the edited
    // server uses another protocol, these start empty or at their defaults.
    val wgPublicKey    = remember { mutableStateOf(existing?.wireGuardConfig?.publicKey    ?: "") }
    val wgPresharedKey = remember { mutableStateOf(existing?.wireGuardConfig?.presharedKey ?: "") }
    val wgPeerAddress  = remember { mutableStateOf(existing?.wireGuardConfig?.peerAddress  ?: "") }
    val wgAddress      = remember { mutableStateOf(existing?.wireGuardConfig?.wgAddress    ?: "10.7.0.2/32") }
    val wgDns          = remember { mutableStateOf(existing?.wireGuardConfig?.dns          ?: "1.1.1.1") }
    // Numeric fields are held as text so the user can clear or partly type a value. They are
    // parsed only on save, and text that is not a whole number falls back to the default, e.g. ""
    // or "12a" saves mtu 1280.
    val wgMtu          = remember { mutableStateOf((existing?.wireGuardConfig?.mtu         ?: 1280).toString()) }

    // AmneziaWG
    val awgPrivateKey   = remember { mutableStateOf(existing?.amneziaWGConfig?.privateKey   ?: "") }
    val awgPublicKey    = remember { mutableStateOf(existing?.amneziaWGConfig?.publicKey    ?: "") }
    val awgPresharedKey = remember { mutableStateOf(existing?.amneziaWGConfig?.presharedKey ?: "") }
    val awgPeerAddress  = remember { mutableStateOf(existing?.amneziaWGConfig?.peerAddress  ?: "") }
    val awgAddress      = remember { mutableStateOf(existing?.amneziaWGConfig?.wgAddress    ?: "10.8.0.2/24") }
    val awgDns          = remember { mutableStateOf(existing?.amneziaWGConfig?.dns          ?: "1.1.1.1") }
    val awgMtu          = remember { mutableStateOf((existing?.amneziaWGConfig?.mtu         ?: 1280).toString()) }
    // These defaults appear twice: here as the initial text, and again as the toIntOrNull fallback
    // on save. Changing one without the other makes a blank field save a different value than a
    // new form shows.
    val awgJc           = remember { mutableStateOf((existing?.amneziaWGConfig?.jc          ?: 4).toString()) }
    val awgJmin         = remember { mutableStateOf((existing?.amneziaWGConfig?.jmin        ?: 40).toString()) }
    val awgJmax         = remember { mutableStateOf((existing?.amneziaWGConfig?.jmax        ?: 70).toString()) }
    val awgS1           = remember { mutableStateOf((existing?.amneziaWGConfig?.s1          ?: 0).toString()) }
    val awgS2           = remember { mutableStateOf((existing?.amneziaWGConfig?.s2          ?: 0).toString()) }
    val awgH1           = remember { mutableStateOf((existing?.amneziaWGConfig?.h1          ?: 1).toString()) }
    val awgH2           = remember { mutableStateOf((existing?.amneziaWGConfig?.h2          ?: 2).toString()) }
    val awgH3           = remember { mutableStateOf((existing?.amneziaWGConfig?.h3          ?: 3).toString()) }
    val awgH4           = remember { mutableStateOf((existing?.amneziaWGConfig?.h4          ?: 4).toString()) }

    // VLESS
    val vlessUuid             = remember { mutableStateOf(existing?.vlessConfig?.uuid              ?: "") }
    val vlessFlow             = remember { mutableStateOf(existing?.vlessConfig?.flow              ?: "") }
    val vlessTransport        = remember { mutableStateOf(existing?.vlessConfig?.transport         ?: ProxyTransport.TCP) }
    // VLESS and Trojan start with TLS on, while VMess starts with TLS off.
    val vlessTls              = remember { mutableStateOf(existing?.vlessConfig?.tls               ?: TLSMode.TLS) }
    val vlessSni              = remember { mutableStateOf(existing?.vlessConfig?.sni               ?: "") }
    val vlessFingerprint      = remember { mutableStateOf(existing?.vlessConfig?.fingerprint       ?: "chrome") }
    val vlessRealityPublicKey = remember { mutableStateOf(existing?.vlessConfig?.realityPublicKey  ?: "") }
    val vlessRealityShortId   = remember { mutableStateOf(existing?.vlessConfig?.realityShortId    ?: "") }
    val vlessWsPath           = remember { mutableStateOf(existing?.vlessConfig?.wsPath            ?: "") }
    val vlessGrpcServiceName  = remember { mutableStateOf(existing?.vlessConfig?.grpcServiceName   ?: "") }

    // VMess
    val vmessUuid      = remember { mutableStateOf(existing?.vmessConfig?.uuid      ?: "") }
    // alterId defaults to 0 and also saves as 0 when its text is not a whole number.
    val vmessAlterId   = remember { mutableStateOf((existing?.vmessConfig?.alterId  ?: 0).toString()) }
    val vmessSecurity  = remember { mutableStateOf(existing?.vmessConfig?.security  ?: "auto") }
    val vmessTransport = remember { mutableStateOf(existing?.vmessConfig?.transport ?: ProxyTransport.TCP) }
    // Unlike VLESS and Trojan, VMess defaults to no TLS.
    val vmessTls       = remember { mutableStateOf(existing?.vmessConfig?.tls       ?: TLSMode.NONE) }
    val vmessSni       = remember { mutableStateOf(existing?.vmessConfig?.sni       ?: "") }
    val vmessWsPath    = remember { mutableStateOf(existing?.vmessConfig?.wsPath    ?: "") }

    // Trojan
    val trojanPassword  = remember { mutableStateOf(existing?.trojanConfig?.password  ?: "") }
    val trojanTransport = remember { mutableStateOf(existing?.trojanConfig?.transport ?: ProxyTransport.TCP) }
    val trojanTls       = remember { mutableStateOf(existing?.trojanConfig?.tls       ?: TLSMode.TLS) }
    val trojanSni       = remember { mutableStateOf(existing?.trojanConfig?.sni       ?: "") }
    val trojanWsPath    = remember { mutableStateOf(existing?.trojanConfig?.wsPath    ?: "") }

    // Shadowsocks
    val ssMethod   = remember { mutableStateOf(existing?.shadowsocksConfig?.method   ?: "aes-256-gcm") }
    val ssPassword = remember { mutableStateOf(existing?.shadowsocksConfig?.password ?: "") }

    // Hysteria2
    val hy2Password    = remember { mutableStateOf(existing?.hysteria2Config?.password    ?: "") }
    val hy2Obfs        = remember { mutableStateOf(existing?.hysteria2Config?.obfs        ?: "") }
    val hy2ObfsPassword = remember { mutableStateOf(existing?.hysteria2Config?.obfsPassword ?: "") }
    val hy2Sni         = remember { mutableStateOf(existing?.hysteria2Config?.sni         ?: "") }

    // SOCKS5
    val socks5User = remember { mutableStateOf(existing?.socks5Config?.username ?: "") }
    val socks5Pass = remember { mutableStateOf(existing?.socks5Config?.password ?: "") }
    val socks5Tls  = remember { mutableStateOf(existing?.socks5Config?.tls      ?: false) }

    // HTTP
    val httpUser = remember { mutableStateOf(existing?.httpConfig?.username ?: "") }
    val httpPass = remember { mutableStateOf(existing?.httpConfig?.password ?: "") }
    val httpTls  = remember { mutableStateOf(existing?.httpConfig?.tls      ?: false) }

    // TURN Overlay
    val turnEnabled    = remember { mutableStateOf(existing?.turnOverlay != null) }
    // A new overlay starts with MAX as its source, so the MAX user ID field is the one shown
    // first.
    val turnSource     = remember { mutableStateOf(existing?.turnOverlay?.source ?: TurnSource.MAX) }
    val turnVkLink     = remember { mutableStateOf(existing?.turnOverlay?.vkLink ?: "") }
    // No field below edits the token. It is carried from the existing overlay into the saved one,
    // or is empty for a new server.
    val turnMaxToken   = remember { mutableStateOf(existing?.turnOverlay?.maxToken ?: "") }
    val turnMaxTargetUserId = remember { mutableStateOf(existing?.turnOverlay?.maxTargetUserID ?: "") }
    val turnUseUdp     = remember { mutableStateOf(existing?.turnOverlay?.useUDP ?: false) }
    val turnNumConns   = remember { mutableStateOf((existing?.turnOverlay?.numConns ?: 4).toString()) }

    // The check action starts from existing when editing, so Server fields this form does not show
    // are kept; a new server is built from name, address and proto. Only the selected protocol's
    // config is filled and every other protocol config is set to null, so switching protocol and
    // saving drops the previous protocol's settings.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isNew) "Новый сервер" else "Редактирование сервера") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = {
                        val current = proto.value
                        // Keep the fields of an edited server that the form does not show
                        val base = existing ?: Server(name = name.value, address = address.value, proto = current)
                        onSave(
                            base.copy(
                                name = name.value,
                                address = address.value,
                                proto = current,
                                wireGuardConfig = if (current == ProxyProtocol.WIREGUARD) WireGuardConfig(
                                    privateKey = wgPrivateKey.value,
                                    publicKey = wgPublicKey.value,
                                    presharedKey = wgPresharedKey.value,
                                    peerAddress = wgPeerAddress.value,
                                    wgAddress = wgAddress.value,
                                    dns = wgDns.value,
                                    mtu = wgMtu.value.toIntOrNull() ?: 1280,
                                ) else null,
                                amneziaWGConfig = if (current == ProxyProtocol.AMNEZIAWG) AmneziaWGConfig(
                                    privateKey = awgPrivateKey.value,
                                    publicKey = awgPublicKey.value,
                                    presharedKey = awgPresharedKey.value,
                                    peerAddress = awgPeerAddress.value,
                                    wgAddress = awgAddress.value,
                                    dns = awgDns.value,
                                    mtu = awgMtu.value.toIntOrNull() ?: 1280,
                                    jc = awgJc.value.toIntOrNull() ?: 4,
                                    jmin = awgJmin.value.toIntOrNull() ?: 40,
                                    jmax = awgJmax.value.toIntOrNull() ?: 70,
                                    s1 = awgS1.value.toIntOrNull() ?: 0,
                                    s2 = awgS2.value.toIntOrNull() ?: 0,
                                    h1 = awgH1.value.toIntOrNull() ?: 1,
                                    h2 = awgH2.value.toIntOrNull() ?: 2,
                                    h3 = awgH3.value.toIntOrNull() ?: 3,
                                    h4 = awgH4.value.toIntOrNull() ?: 4,
                                ) else null,
                                vlessConfig = if (current == ProxyProtocol.VLESS) VLESSConfig(
                                    uuid = vlessUuid.value,
                                    flow = vlessFlow.value,
                                    transport = vlessTransport.value,
                                    tls = vlessTls.value,
                                    sni = vlessSni.value,
                                    fingerprint = vlessFingerprint.value,
                                    realityPublicKey = vlessRealityPublicKey.value,
                                    realityShortId = vlessRealityShortId.value,
                                    wsPath = vlessWsPath.value,
                                    grpcServiceName = vlessGrpcServiceName.value,
                                ) else null,
                                vmessConfig = if (current == ProxyProtocol.VMESS) VMessConfig(
                                    uuid = vmessUuid.value,
                                    alterId = vmessAlterId.value.toIntOrNull() ?: 0,
                                    security = vmessSecurity.value,
                                    transport = vmessTransport.value,
                                    tls = vmessTls.value,
                                    sni = vmessSni.value,
                                    wsPath = vmessWsPath.value,
                                ) else null,
                                trojanConfig = if (current == ProxyProtocol.TROJAN) TrojanConfig(
                                    password = trojanPassword.value,
                                    transport = trojanTransport.value,
                                    tls = trojanTls.value,
                                    sni = trojanSni.value,
                                    wsPath = trojanWsPath.value,
                                ) else null,
                                shadowsocksConfig = if (current == ProxyProtocol.SHADOWSOCKS) ShadowsocksConfig(
                                    method = ssMethod.value,
                                    password = ssPassword.value,
                                ) else null,
                                hysteria2Config = if (current == ProxyProtocol.HYSTERIA2) Hysteria2Config(
                                    password = hy2Password.value,
                                    obfs = hy2Obfs.value,
                                    obfsPassword = hy2ObfsPassword.value,
                                    sni = hy2Sni.value,
                                ) else null,
                                socks5Config = if (current == ProxyProtocol.SOCKS5) Socks5Config(
                                    username = socks5User.value,
                                    password = socks5Pass.value,
                                    tls = socks5Tls.value,
                                ) else null,
                                httpConfig = if (current == ProxyProtocol.HTTP) HTTPProxyConfig(
                                    username = httpUser.value,
                                    password = httpPass.value,
                                    tls = httpTls.value,
                                ) else null,
                                turnOverlay = if (turnEnabled.value) TurnOverlayConfig(
                                    source = turnSource.value,
                                    vkLink = turnVkLink.value,
                                    maxToken = turnMaxToken.value,
                                    maxTargetUserID = turnMaxTargetUserId.value,
                                    useUDP = turnUseUdp.value,
                                    numConns = turnNumConns.value.toIntOrNull() ?: 4,
                                ) else null,
                            )
                        )
                    }) {
                        Icon(Icons.Filled.Check, contentDescription = null)
                    }
                },
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {

            // ── Основное ──────────────────────────────────────────────────
            VpnCard(title = "Основное", icon = Icons.Filled.Info) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("Название") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = address.value,
                    onValueChange = { address.value = it },
                    label = { Text("Адрес") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // ── Протокол ─────────────────────────────────────────────────
            VpnCard(title = "Протокол", icon = Icons.Filled.Shield) {
                // horizontalScroll lets the protocol chips run past the card width instead of
                // being cut off.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chips come from ProxyProtocol.entries, so a new entry gets a chip on its
                    // own. The when below must also gain a branch, since a when statement over an
                    // enum has to be exhaustive.
                    ProxyProtocol.entries.forEach { option ->
                        FilterChip(
                            selected = proto.value == option,
                            onClick = { proto.value = option },
                            label = { Text(option.name) },
                        )
                    }
                }
            }

            // ── Параметры протокола ───────────────────────────────────────
            when (proto.value) {
                // Each editor takes value and callback pairs by position, so the argument order
                // here must match that editor's parameter order exactly.
                ProxyProtocol.WIREGUARD -> WireGuardFields(
                    wgPrivateKey.value, { wgPrivateKey.value = it },
                    wgPublicKey.value, { wgPublicKey.value = it },
                    wgPeerAddress.value, { wgPeerAddress.value = it },
                    wgAddress.value, { wgAddress.value = it },
                    wgDns.value, { wgDns.value = it },
                    wgMtu.value, { wgMtu.value = it },
                )
                ProxyProtocol.AMNEZIAWG -> AmneziaWGFields(
                    awgPrivateKey.value, { awgPrivateKey.value = it },
                    awgPublicKey.value, { awgPublicKey.value = it },
                    awgPresharedKey.value, { awgPresharedKey.value = it },
                    awgPeerAddress.value, { awgPeerAddress.value = it },
                    awgAddress.value, { awgAddress.value = it },
                    awgDns.value, { awgDns.value = it },
                    awgMtu.value, { awgMtu.value = it },
                    awgJc.value, { awgJc.value = it },
                    awgJmin.value, { awgJmin.value = it },
                    awgJmax.value, { awgJmax.value = it },
                    awgS1.value, { awgS1.value = it },
                    awgS2.value, { awgS2.value = it },
                    awgH1.value, { awgH1.value = it },
                    awgH2.value, { awgH2.value = it },
                    awgH3.value, { awgH3.value = it },
                    awgH4.value, { awgH4.value = it },
                )
                ProxyProtocol.VLESS -> VLESSFields(
                    vlessUuid.value, { vlessUuid.value = it },
                    vlessFlow.value, { vlessFlow.value = it },
                    vlessTransport.value, { vlessTransport.value = it },
                    vlessTls.value, { vlessTls.value = it },
                    vlessSni.value, { vlessSni.value = it },
                    vlessFingerprint.value, { vlessFingerprint.value = it },
                    vlessRealityPublicKey.value, { vlessRealityPublicKey.value = it },
                    vlessRealityShortId.value, { vlessRealityShortId.value = it },
                    vlessWsPath.value, { vlessWsPath.value = it },
                    vlessGrpcServiceName.value, { vlessGrpcServiceName.value = it },
                )
                ProxyProtocol.VMESS -> VMessFields(
                    vmessUuid.value, { vmessUuid.value = it },
                    vmessSecurity.value, { vmessSecurity.value = it },
                    vmessTransport.value, { vmessTransport.value = it },
                    vmessTls.value, { vmessTls.value = it },
                    vmessSni.value, { vmessSni.value = it },
                    vmessWsPath.value, { vmessWsPath.value = it },
                )
                ProxyProtocol.TROJAN -> TrojanFields(
                    trojanPassword.value, { trojanPassword.value = it },
                    trojanTransport.value, { trojanTransport.value = it },
                    trojanTls.value, { trojanTls.value = it },
                    trojanSni.value, { trojanSni.value = it },
                    trojanWsPath.value, { trojanWsPath.value = it },
                )
                ProxyProtocol.SHADOWSOCKS -> ShadowsocksFields(
                    ssMethod.value, { ssMethod.value = it },
                    ssPassword.value, { ssPassword.value = it },
                )
                ProxyProtocol.HYSTERIA2 -> Hysteria2Fields(
                    hy2Password.value, { hy2Password.value = it },
                    hy2Obfs.value, { hy2Obfs.value = it },
                    hy2ObfsPassword.value, { hy2ObfsPassword.value = it },
                    hy2Sni.value, { hy2Sni.value = it },
                )
                // SOCKS5 and HTTP share one editor; the two calls differ only in their state and
                // the label passed last.
                ProxyProtocol.SOCKS5 -> SimpleAuthFields(
                    socks5User.value, { socks5User.value = it },
                    socks5Pass.value, { socks5Pass.value = it },
                    socks5Tls.value, { socks5Tls.value = it },
                    "SOCKS5",
                )
                ProxyProtocol.HTTP -> SimpleAuthFields(
                    httpUser.value, { httpUser.value = it },
                    httpPass.value, { httpPass.value = it },
                    httpTls.value, { httpTls.value = it },
                    "HTTP Proxy",
                )
            }

            // ── TURN Overlay ──────────────────────────────────────────────
            if (proto.value.supportsTurn) {
                VpnCard(title = "TURN Overlay", icon = Icons.Filled.CellTower) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("TURN", modifier = Modifier.weight(1f))
                        // Switching off hides the fields but keeps their state, so switching back
                        // on restores what was typed. While off, save writes turnOverlay as null.
                        Switch(checked = turnEnabled.value, onCheckedChange = { turnEnabled.value = it })
                    }
                    if (turnEnabled.value) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TurnSource.entries.forEach { option ->
                                FilterChip(
                                    selected = turnSource.value == option,
                                    onClick = { turnSource.value = option },
                                    label = { Text(option.name) },
                                )
                            }
                        }
                        // Only one of the MAX user ID and the VK link is shown at a time, but both
                        // values stay in state and both are written into the saved overlay.
                        if (turnSource.value == TurnSource.MAX) {
                            OutlinedTextField(
                                value = turnMaxTargetUserId.value,
                                onValueChange = { turnMaxTargetUserId.value = it },
                                label = { Text("MAX target user ID") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } else {
                            OutlinedTextField(
                                value = turnVkLink.value,
                                onValueChange = { turnVkLink.value = it },
                                label = { Text("VK link") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("UDP", modifier = Modifier.weight(1f))
                            Switch(checked = turnUseUdp.value, onCheckedChange = { turnUseUdp.value = it })
                        }
                        // Parsed on save; text that is not a whole number saves 4 connections.
                        OutlinedTextField(
                            value = turnNumConns.value,
                            onValueChange = { turnNumConns.value = it },
                            label = { Text("Connections") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // Extra empty space below the last card, on top of the 16 dp spacing between cards.
            Spacer(Modifier.height(40.dp))
        }
    }
}
