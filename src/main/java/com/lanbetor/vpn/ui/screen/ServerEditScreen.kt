/*
 * Builds the add-or-edit form for a server entry and turns its inputs into a Server when the check
 * icon is tapped. ServerEditScreen creates one remembered state per field, seeded from the
 * existing server or from fixed defaults when there is none. It passes each value, with a setter
 * lambda, down to per-protocol card composables that only display values and report edits. Only
 * the card for the selected protocol is drawn, but every protocol's state stays alive, so
 * switching back restores what was typed. On save, only the selected protocol's config is rebuilt
 * from its states, numeric text is parsed with fallbacks, and the TURN overlay is kept only when
 * it is switched on and the protocol supports it.
 */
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
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.ui.text.input.KeyboardType
import com.lanbetor.vpn.ui.component.VpnTextField
import androidx.compose.material.icons.filled.Tag
import com.lanbetor.vpn.ui.theme.TextSecondary
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.Person

/**
 * Composable entry point for the editor; existing == null means a new server. onSave receives the
 * built Server once per tap of the check icon, and onBack is called only from the arrow icon. The
 * screen runs no validation and does not navigate after calling onSave, so the caller decides what
 * happens after a save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerEditScreen(
    existing: Server?,
    onSave: (Server) -> Unit,
    onBack: () -> Unit,
) {
    // isNew only chooses the top bar title, "new server" versus "edit server"; saving goes through
    // the same code path in both cases.
    val isNew = existing == null

    // Every field state below is created inside remember with no key, so it is seeded from
    // existing only on the first composition. If the caller later passes a different existing
    // while this screen stays composed, the form keeps the old values. remember also keeps nothing
    // across activity recreation, unlike rememberSaveable.
    val name    = remember { mutableStateOf(existing?.name    ?: "") }
    val address = remember { mutableStateOf(existing?.address ?: "") }
    // A new server starts on WIREGUARD, which decides both the card shown first and the config
    // that is built if the user saves without picking a protocol.
    val proto   = remember { mutableStateOf(existing?.proto   ?: ProxyProtocol.WIREGUARD) }

    // WireGuard
    val wgPrivateKey   = remember { mutableStateOf(existing?.wireGuardConfig?.privateKey   ?: "") }
    val wgPublicKey    = remember { mutableStateOf(existing?.wireGuardConfig?.publicKey    ?: "") }
    val wgPresharedKey = remember { mutableStateOf(existing?.wireGuardConfig?.presharedKey ?: "") }
    val wgPeerAddress  = remember { mutableStateOf(existing?.wireGuardConfig?.peerAddress  ?: "") }
    val wgAddress      = remember { mutableStateOf(existing?.wireGuardConfig?.wgAddress    ?: "10.7.0.2/32") }
    val wgDns          = remember { mutableStateOf(existing?.wireGuardConfig?.dns          ?: "1.1.1.1") }
    // Numeric settings are held as text so the user can type freely, for example an existing mtu
    // of 1420 becomes "1420" and a missing config gives "1280". The text is parsed back into an
    // Int only in the save handler.
    val wgMtu          = remember { mutableStateOf((existing?.wireGuardConfig?.mtu         ?: 1280).toString()) }

    // AmneziaWG
    val awgPrivateKey   = remember { mutableStateOf(existing?.amneziaWGConfig?.privateKey   ?: "") }
    val awgPublicKey    = remember { mutableStateOf(existing?.amneziaWGConfig?.publicKey    ?: "") }
    val awgPresharedKey = remember { mutableStateOf(existing?.amneziaWGConfig?.presharedKey ?: "") }
    val awgPeerAddress  = remember { mutableStateOf(existing?.amneziaWGConfig?.peerAddress  ?: "") }
    val awgAddress      = remember { mutableStateOf(existing?.amneziaWGConfig?.wgAddress    ?: "10.8.0.2/24") }
    val awgDns          = remember { mutableStateOf(existing?.amneziaWGConfig?.dns          ?: "1.1.1.1") }
    val awgMtu          = remember { mutableStateOf((existing?.amneziaWGConfig?.mtu         ?: 1280).toString()) }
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
    // VLESS transport starts as TCP for a new server; a stored transport, including one the picker
    // cannot offer, is kept as loaded.
    val vlessTransport        = remember { mutableStateOf(existing?.vlessConfig?.transport         ?: ProxyTransport.TCP) }
    val vlessTls              = remember { mutableStateOf(existing?.vlessConfig?.tls               ?: TLSMode.TLS) }
    val vlessSni              = remember { mutableStateOf(existing?.vlessConfig?.sni               ?: "") }
    // The default "chrome" repeats the hint in the fingerprint field's label, so an untouched new
    // form saves that value.
    val vlessFingerprint      = remember { mutableStateOf(existing?.vlessConfig?.fingerprint       ?: "chrome") }
    val vlessRealityPublicKey = remember { mutableStateOf(existing?.vlessConfig?.realityPublicKey  ?: "") }
    val vlessRealityShortId   = remember { mutableStateOf(existing?.vlessConfig?.realityShortId    ?: "") }
    val vlessWsPath           = remember { mutableStateOf(existing?.vlessConfig?.wsPath            ?: "") }
    // The gRPC service name can only be edited while the transport is GRPC. The transport picker
    // never selects GRPC, so this field is reachable only for a server already stored with that
    // transport.
    val vlessGrpcServiceName  = remember { mutableStateOf(existing?.vlessConfig?.grpcServiceName   ?: "") }

    // VMess
    val vmessUuid      = remember { mutableStateOf(existing?.vmessConfig?.uuid      ?: "") }
    // VMessFields has no alterId field, so this text is never changed by the user. Save parses it
    // back, which returns the stored alterId, or 0 for a new server.
    val vmessAlterId   = remember { mutableStateOf((existing?.vmessConfig?.alterId  ?: 0).toString()) }
    val vmessSecurity  = remember { mutableStateOf(existing?.vmessConfig?.security  ?: "auto") }
    val vmessTransport = remember { mutableStateOf(existing?.vmessConfig?.transport ?: ProxyTransport.TCP) }
    // VMess starts with TLS off (NONE), while VLESS and Trojan start with TLS.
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
    // SOCKS5 and HTTP each keep a separate TLS flag, both false for a new server, even though they
    // share one card layout.
    val socks5Tls  = remember { mutableStateOf(existing?.socks5Config?.tls      ?: false) }

    // HTTP
    val httpUser = remember { mutableStateOf(existing?.httpConfig?.username ?: "") }
    val httpPass = remember { mutableStateOf(existing?.httpConfig?.password ?: "") }
    val httpTls  = remember { mutableStateOf(existing?.httpConfig?.tls      ?: false) }

    // TURN Overlay
    val turnEnabled    = remember { mutableStateOf(existing?.turnOverlay != null) }
    // A new overlay starts with the MAX source, so the form first shows the MAX target user ID
    // field rather than the VK link.
    val turnSource     = remember { mutableStateOf(existing?.turnOverlay?.source ?: TurnSource.MAX) }
    val turnVkLink     = remember { mutableStateOf(existing?.turnOverlay?.vkLink ?: "") }
    // No input field edits maxToken. Save writes back the stored token, or "" for a new server.
    val turnMaxToken   = remember { mutableStateOf(existing?.turnOverlay?.maxToken ?: "") }
    val turnMaxTargetUserId = remember { mutableStateOf(existing?.turnOverlay?.maxTargetUserID ?: "") }
    val turnUseUdp     = remember { mutableStateOf(existing?.turnOverlay?.useUDP ?: false) }
    // The connection count is text, defaulting to "4", and is parsed back on save with the same
    // fallback of 4.
    val turnNumConns   = remember { mutableStateOf((existing?.turnOverlay?.numConns ?: 4).toString()) }

    // The check action in the top bar is the only place a Server is produced. It reads proto once
    // into current and starts from existing, or from a fresh Server for a new entry. It then
    // copies in name, address, proto and all nine protocol configs, where only the one matching
    // current is built and the other eight are set to null. Changing the protocol of an edited
    // server therefore drops its old protocol config on save, even though the typed values stay in
    // memory until the screen closes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isNew) "Новый сервер" else "Редактирование сервера") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Back only calls onBack; nothing is saved, and the edits disappear with
                        // the remembered states once the screen leaves composition.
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
                                turnOverlay = if (readTurnEnabled(turnEnabled) && current.supportsTurn) TurnOverlayConfig(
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
                        // In the save handler, each numeric field goes through toIntOrNull with a
                        // fallback equal to its initial default. For the MTU, "1400" saves 1400,
                        // while "", "14a0", " 1400" or "99999999999" (outside the Int range) all
                        // save 1280, and "-5" passes through as -5. turnOverlay is built only when
                        // readTurnEnabled is true and current.supportsTurn holds. It then stores
                        // vkLink and maxTargetUserID together whatever source is selected, plus
                        // the unedited maxToken.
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
                // Name and address are saved exactly as typed, with no trimming and no check for
                // empty text, so a blank name still produces a Server.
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
                // The protocol row scrolls sideways and lists every ProxyProtocol entry by its
                // enum name, not by displayName. A newly added constant would show up here
                // automatically, but saving it would build no protocol config, because every
                // config in the save handler checks one specific constant.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping a chip only changes proto; no field state is cleared, so switching
                    // protocol can be undone freely until the user saves.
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
                // Exactly one parameter card is composed, chosen by proto. Each card gets a value
                // plus a lambda that writes back to the same state here, so these states stay the
                // single source of truth and the cards hold none of their own. Arguments are
                // positional and must follow the card's parameter order: swapping two adjacent
                // String pairs would still compile but would cross the fields.
                ProxyProtocol.WIREGUARD -> WireGuardFields(
                    wgPrivateKey.value, { wgPrivateKey.value = it },
                    wgPublicKey.value, { wgPublicKey.value = it },
                    wgPresharedKey.value, { wgPresharedKey.value = it },
                    wgPeerAddress.value, { wgPeerAddress.value = it },
                    wgAddress.value, { wgAddress.value = it },
                    wgDns.value, { wgDns.value = it },
                    wgMtu.value, { wgMtu.value = it },
                )
                // Sixteen value/setter pairs in the same order as the AmneziaWGFields parameters:
                // keys, peer address, tunnel address, DNS, MTU, then Jc, Jmin, Jmax, S1, S2 and H1
                // to H4.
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
                // Ten pairs; the transport and TLS pairs carry enums rather than text, so the card
                // can show or hide its Reality, WebSocket and gRPC fields from them.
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
                // Six pairs only. vmessAlterId is not passed, so it keeps its loaded value until
                // it is saved.
                ProxyProtocol.VMESS -> VMessFields(
                    vmessUuid.value, { vmessUuid.value = it },
                    vmessSecurity.value, { vmessSecurity.value = it },
                    vmessTransport.value, { vmessTransport.value = it },
                    vmessTls.value, { vmessTls.value = it },
                    vmessSni.value, { vmessSni.value = it },
                    vmessWsPath.value, { vmessWsPath.value = it },
                )
                // Trojan gets transport and TLS enums like VLESS, but only the WebSocket path
                // depends on the transport in its card.
                ProxyProtocol.TROJAN -> TrojanFields(
                    trojanPassword.value, { trojanPassword.value = it },
                    trojanTransport.value, { trojanTransport.value = it },
                    trojanTls.value, { trojanTls.value = it },
                    trojanSni.value, { trojanSni.value = it },
                    trojanWsPath.value, { trojanWsPath.value = it },
                )
                // Shadowsocks needs just the method text and the password.
                ProxyProtocol.SHADOWSOCKS -> ShadowsocksFields(
                    ssMethod.value, { ssMethod.value = it },
                    ssPassword.value, { ssPassword.value = it },
                )
                // Arguments follow the Hysteria2Fields parameter order (password, obfs, obfs
                // password, SNI), even though the card draws SNI second.
                ProxyProtocol.HYSTERIA2 -> Hysteria2Fields(
                    hy2Password.value, { hy2Password.value = it },
                    hy2Obfs.value, { hy2Obfs.value = it },
                    hy2ObfsPassword.value, { hy2ObfsPassword.value = it },
                    hy2Sni.value, { hy2Sni.value = it },
                )
                // SOCKS5 and HTTP reuse SimpleAuthFields with their own states; only the title
                // string passed last tells them apart on screen.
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
                // The TURN card exists only for protocols whose supportsTurn is true. Hiding it
                // does not reset turnEnabled or any other TURN state, so switching to another
                // protocol and back shows the same settings, and the save handler checks
                // supportsTurn again on its own.
                VpnCard(title = "TURN Overlay", icon = Icons.Filled.CellTower) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("TURN", modifier = Modifier.weight(1f))
                        // The switch writes turnEnabled directly, and that flag alone decides
                        // whether the fields below are drawn.
                        Switch(checked = turnEnabled.value, onCheckedChange = { turnEnabled.value = it })
                    }
                    // When the switch is off, the TURN values are hidden but kept, so turning it
                    // back on restores them; a save while it is off stores turnOverlay as null.
                    if (turnEnabled.value) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // One chip per TurnSource entry, labelled with the enum name;
                            // selecting one only changes which input field is shown below.
                            TurnSource.entries.forEach { option ->
                                FilterChip(
                                    selected = turnSource.value == option,
                                    onClick = { turnSource.value = option },
                                    label = { Text(option.name) },
                                )
                            }
                        }
                        // The MAX source shows the target user ID field, and any other source
                        // shows the VK link field. Only the visible value can be edited, but both
                        // are saved with the overlay.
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
                        // The UDP switch edits turnUseUdp, which is saved as useUDP without any
                        // further check.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("UDP", modifier = Modifier.weight(1f))
                            Switch(checked = turnUseUdp.value, onCheckedChange = { turnUseUdp.value = it })
                        }
                        // Connections uses the default keyboard, so any text can be typed. On
                        // save, "8" stores 8 and "abc" or "" stores 4.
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

            // Leaves 40dp of empty space after the last card at the end of the scroll.
            Spacer(Modifier.height(40.dp))
        }
    }
}

// State readers and writers for the server edit fields.
internal fun readName(state: MutableState<String>): String = state.value

/**
 * Like readName, this returns the given state's current value. Nothing checks which field the
 * state belongs to, so only the function name links it to the host.
 */
internal fun readHost(state: MutableState<String>): String = state.value

/**
 * Returns the selected protocol as stored, with no check of supportsTurn or anything else.
 */
internal fun readProtocol(state: MutableState<ProxyProtocol>): ProxyProtocol = state.value

/**
 * The WireGuard and AmneziaWG readers below follow the same pattern: each returns state.value of
 * whatever MutableState is passed in, with no parsing or trimming.
 */
private fun readWgPrivateKey(state: MutableState<String>): String = state.value

private fun readWgPublicKey(state: MutableState<String>): String = state.value

private fun readWgPresharedKey(state: MutableState<String>): String = state.value

private fun readWgAddress(state: MutableState<String>): String = state.value

private fun readWgDns(state: MutableState<String>): String = state.value

private fun readWgAllowedIps(state: MutableState<String>): String = state.value

/**
 * Returns the MTU as raw text, for example "1280" or "abc". A caller needing a number must parse
 * it, as the save handler does with toIntOrNull and a fallback.
 */
private fun readWgMtu(state: MutableState<String>): String = state.value

private fun readAwgPrivateKey(state: MutableState<String>): String = state.value

private fun readAwgPublicKey(state: MutableState<String>): String = state.value

private fun readAwgPresharedKey(state: MutableState<String>): String = state.value

private fun readAwgAddress(state: MutableState<String>): String = state.value

private fun readAwgDns(state: MutableState<String>): String = state.value

private fun readAwgAllowedIps(state: MutableState<String>): String = state.value

/**
 * Also raw text; an empty field gives "", not a default number.
 */
private fun readAwgMtu(state: MutableState<String>): String = state.value

/**
 * Jc through H4 are read back as the text typed into their fields. The numeric defaults are
 * applied only when the save handler parses them.
 */
private fun readAwgJc(state: MutableState<String>): String = state.value

private fun readAwgJmin(state: MutableState<String>): String = state.value

private fun readAwgJmax(state: MutableState<String>): String = state.value

private fun readAwgS1(state: MutableState<String>): String = state.value

private fun readAwgS2(state: MutableState<String>): String = state.value

private fun readAwgH1(state: MutableState<String>): String = state.value

private fun readAwgH2(state: MutableState<String>): String = state.value

private fun readAwgH3(state: MutableState<String>): String = state.value

private fun readAwgH4(state: MutableState<String>): String = state.value

private fun readVlessUuid(state: MutableState<String>): String = state.value

private fun readVlessFlow(state: MutableState<String>): String = state.value

/**
 * The enum readers return the stored value directly, including a transport such as GRPC that the
 * picker itself cannot select.
 */
private fun readVlessTransport(state: MutableState<ProxyTransport>): ProxyTransport = state.value

private fun readVlessTlsMode(state: MutableState<TLSMode>): TLSMode = state.value

private fun readVlessTlsServerName(state: MutableState<String>): String = state.value

private fun readVlessRealityPublicKey(state: MutableState<String>): String = state.value

private fun readVlessRealityShortId(state: MutableState<String>): String = state.value

private fun readVlessRealityServerName(state: MutableState<String>): String = state.value

private fun readVlessWsPath(state: MutableState<String>): String = state.value

private fun readVlessWsHostHeader(state: MutableState<String>): String = state.value

private fun readVmessUuid(state: MutableState<String>): String = state.value

/**
 * Returns the alterId text, which no field on the form edits, so it stays what the state was
 * seeded with.
 */
private fun readVmessAlterId(state: MutableState<String>): String = state.value

private fun readVmessCipher(state: MutableState<String>): String = state.value

private fun readVmessTransport(state: MutableState<ProxyTransport>): ProxyTransport = state.value

private fun readVmessTlsMode(state: MutableState<TLSMode>): TLSMode = state.value

private fun readVmessWsPath(state: MutableState<String>): String = state.value

private fun readVmessWsHostHeader(state: MutableState<String>): String = state.value

private fun readTrojanPassword(state: MutableState<String>): String = state.value

private fun readTrojanTransport(state: MutableState<ProxyTransport>): ProxyTransport = state.value

private fun readTrojanTlsMode(state: MutableState<TLSMode>): TLSMode = state.value

private fun readTrojanWsPath(state: MutableState<String>): String = state.value

private fun readTrojanWsHostHeader(state: MutableState<String>): String = state.value

/**
 * The Shadowsocks, Hysteria2, SOCKS5 and HTTP readers below likewise return the state they are
 * given, unchanged.
 */
private fun readSsPassword(state: MutableState<String>): String = state.value

private fun readSsCipher(state: MutableState<String>): String = state.value

private fun readHysteriaPassword(state: MutableState<String>): String = state.value

private fun readHysteriaObfsType(state: MutableState<String>): String = state.value

private fun readHysteriaObfsPassword(state: MutableState<String>): String = state.value

private fun readHysteriaSni(state: MutableState<String>): String = state.value

private fun readSocks5Username(state: MutableState<String>): String = state.value

private fun readSocks5Password(state: MutableState<String>): String = state.value

/**
 * Returns the SOCKS5 TLS flag as stored; false when a new server was opened.
 */
private fun readSocks5TlsEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Stores the flag in the given state. As a Compose snapshot state write, it causes any composable
 * reading that state, such as a TLS switch, to recompose with the new value.
 */
private fun writeSocks5TlsEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

private fun readHttpUsername(state: MutableState<String>): String = state.value

private fun readHttpPassword(state: MutableState<String>): String = state.value

private fun readHttpTlsEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Same pattern as writeSocks5TlsEnabled, applied to whichever Boolean state is passed in.
 */
private fun writeHttpTlsEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

/**
 * This is one half of the overlay condition. The protocol's supportsTurn must also be true, or
 * turnOverlay is set to null even when this returns true.
 */
internal fun readTurnEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Setting false makes the next save store turnOverlay as null, dropping source, link, token, user
 * ID, UDP flag and connection count from that save; the states themselves keep their values.
 */
internal fun writeTurnEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

/**
 * Returns the selected TURN source. In the form, MAX shows the target user ID field and any other
 * value shows the VK link field.
 */
internal fun readTurnSource(state: MutableState<TurnSource>): TurnSource = state.value

/**
 * Returns the passed state's text unchanged.
 */
internal fun readTurnRoomId(state: MutableState<String>): String = state.value

private fun readTurnAppKey(state: MutableState<String>): String = state.value

internal fun readTurnHost(state: MutableState<String>): String = state.value

/**
 * Returns the Boolean held by the passed state, unchanged.
 */
internal fun readTurnLobbyTls(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the passed Boolean into the given state, with the same recomposition effect as the other
 * writers.
 */
internal fun writeTurnLobbyTls(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

/**
 * Returns raw text; any port number must be parsed by the caller.
 */
internal fun readTurnLobbyPort(state: MutableState<String>): String = state.value

// === Picker Composables ===

@Composable
private fun ProtocolPicker(
    selected: ProxyProtocol,
    onSelect: (ProxyProtocol) -> Unit
) {
    // Lays protocol chips out in a FlowRow that wraps onto more lines with 6dp gaps, unlike the
    // screen's sideways-scrolling row, and labels them through ProtocolChipLabel using
    // displayName.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // SOCKS5 and HTTP are not offered as choices.
        ProxyProtocol.entries.filter {
            // The filter keeps entries in enum declaration order, so the remaining chips appear in
            // the same order as ProxyProtocol.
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

// Chip text of one protocol, in the same small style as the transport and TLS chips.
@Composable
private fun ProtocolChipLabel(protocol: ProxyProtocol) {
    // Uses displayName in labelSmall, the same style TransportPicker and TLSPicker use for their
    // chips.
    Text(protocol.displayName, style = MaterialTheme.typography.labelSmall)
}

/**
 * Holds no state of its own: it marks the chip equal to transport and reports taps through
 * onSelect. If transport is a value outside the two offered, such as a stored GRPC, no chip is
 * shown as selected.
 */
@Composable
private fun TransportPicker(
    transport: ProxyTransport,
    onSelect: (ProxyTransport) -> Unit
) {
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

/**
 * Offers every TLSMode entry, so choosing REALITY in the VLESS card makes its Reality fields
 * appear. The VMess and Trojan cards list REALITY too but show no Reality fields.
 */
@Composable
private fun TLSPicker(
    mode: TLSMode,
    onSelect: (TLSMode) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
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

// WireGuard section of the server edit form: a card holding the private key,
// server public key, peer address, tunnel address, DNS and MTU fields.
@Composable
private fun WireGuardFields(
    privateKey: String, onPrivateKey: (String) -> Unit,
    publicKey: String, onPublicKey: (String) -> Unit,
    presharedKey: String, onPresharedKey: (String) -> Unit,
    peerAddress: String, onPeerAddress: (String) -> Unit,
    wgAddress: String, onWgAddress: (String) -> Unit,
    dns: String, onDns: (String) -> Unit,
    mtu: String, onMtu: (String) -> Unit,
) = VpnCard(title = "WireGuard", icon = Icons.Filled.Lock) {
    // The private key is drawn with isPassword = true; the server public key and the rest are
    // shown as typed.
    VpnTextField(privateKey, onPrivateKey, "Private Key", Icons.Filled.VpnKey, isPassword = true)
    VpnTextField(publicKey, onPublicKey, "Server Public Key", Icons.Filled.VpnKey)
    VpnTextField(presharedKey, onPresharedKey, "Preshared Key (optional)", Icons.Filled.VpnKey, singleLine = true)
    VpnTextField(peerAddress, onPeerAddress, "Peer Address (optional)", Icons.Filled.Cloud)
    // Address and DNS share one row, each with weight 1f so they split the width evenly after a
    // 10dp gap; Top alignment keeps them level if one field grows taller.
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.Top) {
        // The label is the default value itself, so for a new server the label and the field text
        // are the same string.
        VpnTextField(wgAddress, onWgAddress, "10.7.0.2/32", Icons.Filled.Router, Modifier.weight(1f))
        VpnTextField(dns, onDns, "1.1.1.1", Icons.Filled.Dns, Modifier.weight(1f))
    }
    // The number keyboard only affects input; the value stays a String and is parsed only on save.
    VpnTextField(mtu, onMtu, "MTU (1280)", Icons.Filled.Tune, keyboardType = KeyboardType.Number)
}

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
        val sp = 8.dp
        VpnTextField(privateKey, onPK, "Private Key", Icons.Filled.VpnKey, singleLine = true)
        VpnTextField(wgPublicKey, onServerPK, "Server Public Key", Icons.Filled.VpnKey)
        VpnTextField(presharedKey, onPSK, "Preshared Key (optional)", Icons.Filled.VpnKey, singleLine = true)
        VpnTextField(peerAddress, onPeerAddr, "Peer Address (optional)", Icons.Filled.Cloud)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgAddress, onWgAddr, "10.8.0.2/24", Icons.Filled.Router, Modifier.weight(1f))
            VpnTextField(wgDns, onWgDns, "1.1.1.1", Icons.Filled.Dns, Modifier.weight(1f))
        }
        VpnTextField(wgMtu, onWgMtu, "MTU (1280)", Icons.Filled.Tune, keyboardType = KeyboardType.Number)
        Text("Обфускация", modifier = Modifier.padding(top = sp), color = TextSecondary, style = MaterialTheme.typography.labelMedium)
        // Jc, Jmin and Jmax each take one third of the width.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgJc, onWgJc, "Jc", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgJmin, onWgJmin, "Jmin", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgJmax, onWgJmax, "Jmax", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        // S1 and S2 split the row in halves.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgS1, onWgS1, "S1", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgS2, onWgS2, "S2", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        // H1 to H4 each take a quarter. The number keyboard is only a hint, so pasted non-digit
        // text still reaches the state and is replaced by the default, 1 to 4, on save.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(sp), verticalAlignment = Alignment.Top) {
            VpnTextField(wgH1, onWgH1, "H1", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH2, onWgH2, "H2", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH3, onWgH3, "H3", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            VpnTextField(wgH4, onWgH4, "H4", Icons.Filled.Tag, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
    }
}

/**
 * Draws the VLESS card. The Reality and transport-specific fields appear or vanish according to
 * tls and transport, but hidden values are not cleared and are still saved in VLESSConfig.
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
        // Flow is free text; the label only shows an example value and nothing checks what is
        // typed.
        VpnTextField(value = flow, onValueChange = onFlow, label = "Flow (xtls-rprx-vision)", icon = Icons.Filled.SwapHoriz)
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TLSPicker(tls, onTLS)
        VpnTextField(value = sni, onValueChange = onSNI, label = "SNI", icon = Icons.Filled.Language)
        VpnTextField(value = fingerprint, onValueChange = onFingerprint, label = "Fingerprint (chrome)", icon = Icons.Filled.Fingerprint)
        // The Reality key and short ID fields appear only while REALITY is the selected TLS mode.
        if (tls == TLSMode.REALITY) {
            VpnTextField(value = realityPubKey, onValueChange = onRealityPubKey, label = "Reality Public Key", icon = Icons.Filled.Key)
            VpnTextField(value = realityShortId, onValueChange = onRealityShortId, label = "Reality Short ID", icon = Icons.Filled.Tag)
        }
        // The WebSocket path is shown only for the WS transport; switching to TCP hides it but
        // keeps its text.
        if (transport == ProxyTransport.WS) {
            VpnTextField(value = wsPath, onValueChange = onWsPath, label = "WebSocket Path", icon = Icons.Filled.Route)
        }
        // Reachable only when the loaded server already uses GRPC, because TransportPicker offers
        // just TCP and WS.
        if (transport == ProxyTransport.GRPC) {
            VpnTextField(value = grpcService, onValueChange = onGrpcService, label = "gRPC Service Name", icon = Icons.Filled.Route)
        }
    }
}

/**
 * Six value/callback pairs. alterId has no pair, so it cannot be edited in this card.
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
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TLSPicker(tls, onTLS)
        VpnTextField(value = sni, onValueChange = onSNI, label = "SNI", icon = Icons.Filled.Language)
        // As in VLESS, the path is shown only for WS, and its text survives switching back to TCP.
        if (transport == ProxyTransport.WS) {
            VpnTextField(value = wsPath, onValueChange = onWsPath, label = "WebSocket Path", icon = Icons.Filled.Route)
        }
    }
}

// Editor blocks for the Trojan, Shadowsocks and Hysteria2 protocols; each block
// is a card of text fields laid out for that protocol.
@Composable private fun TrojanFields(
    password: String, onPassword: (String) -> Unit,
    transport: ProxyTransport, onTransport: (ProxyTransport) -> Unit,
    tls: TLSMode, onTLS: (TLSMode) -> Unit,
    sni: String, onSNI: (String) -> Unit,
    wsPath: String, onWsPath: (String) -> Unit,
) {
    // Mirrors the VLESS layout without flow, fingerprint or Reality fields; the password is
    // masked.
    VpnCard("Trojan", Icons.Filled.Security) {
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
        Text("Transport", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TransportPicker(transport, onTransport)
        Text("TLS", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
        TLSPicker(tls, onTLS)
        VpnTextField(sni, onSNI, "SNI", Icons.Filled.Language)
        // The path field only applies to the WebSocket transport
        if (transport == ProxyTransport.WS) {
            VpnTextField(wsPath, onWsPath, "WebSocket Path", Icons.Filled.Route)
        }
    }
}

/**
 * The method is entered as free text, not chosen from a list, and is saved exactly as typed.
 */
@Composable private fun ShadowsocksFields(
    method: String, onMethod: (String) -> Unit,
    password: String, onPassword: (String) -> Unit,
) {
    VpnCard("Shadowsocks", Icons.Filled.Security) {
        VpnTextField(method, onMethod, "Method (aes-256-gcm)", Icons.Filled.Shield)
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
    }
}

/**
 * The fields are drawn in the order password, SNI, obfs type, obfs password, which differs from
 * the parameter order the caller follows.
 */
@Composable private fun Hysteria2Fields(
    password: String, onPassword: (String) -> Unit,
    obfs: String, onObfs: (String) -> Unit,
    obfsPassword: String, onObfsPassword: (String) -> Unit,
    sni: String, onSNI: (String) -> Unit,
) {
    VpnCard("Hysteria2", Icons.Filled.Security) {
        // Only the main password uses isPassword; the other three fields show their text as typed.
        VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword = true)
        VpnTextField(sni, onSNI, "SNI", Icons.Filled.Language)
        VpnTextField(obfs, onObfs, "Obfs type (salamander)", Icons.Filled.Shuffle)
        VpnTextField(obfsPassword, onObfsPassword, "Obfs password", Icons.Filled.Key)
    }
}

// Card with username and password fields and a TLS switch.
@Composable private fun SimpleAuthFields(username: String, onUsername: (String) -> Unit, password: String, onPassword: (String) -> Unit, tls: Boolean, onTLS: (Boolean) -> Unit, title: String) { VpnCard(title, Icons.Filled.Security) { VpnTextField(username, onUsername, "Username", Icons.Filled.Person); VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword=true); Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.SpaceBetween) { Text("TLS", color=TextSecondary); Switch(tls, onCheckedChange=onTLS) } } }
/**
 * Each setStringState, setProtocolState, setTransportState, setTlsModeState and setTurnSourceState
 * helper below just stores its argument into the state passed in. As snapshot writes, they cause
 * any composable reading that state to recompose, and none of them validates, trims or parses the
 * value.
 */
internal fun setStringState2(state: MutableState<String>, s: String) { state.value = s }
internal fun setStringState5(state: MutableState<String>, s: String) { state.value = s }
/**
 * Writes the protocol into whichever state is passed. When that state drives the screen, nothing
 * else is cleared or reset, just as with tapping a protocol chip.
 */
internal fun setProtocolState8(state: MutableState<ProxyProtocol>, protocol: ProxyProtocol) { state.value = protocol }
private fun setStringState11(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState14(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState17(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState20(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState23(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState26(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState29(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState32(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState35(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState38(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState41(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState44(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState47(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState50(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState53(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState56(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState59(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState62(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState65(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState68(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState71(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState74(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState77(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState80(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState83(state: MutableState<String>, s: String) { state.value = s }
/**
 * Accepts any ProxyTransport, including values TransportPicker does not offer.
 */
private fun setTransportState86(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
/**
 * Any TLSMode is accepted, REALITY included; whether Reality fields show depends on the card that
 * reads the state.
 */
private fun setTlsModeState89(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState92(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState95(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState98(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState101(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState104(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState107(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState110(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState113(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState116(state: MutableState<String>, s: String) { state.value = s }
private fun setTransportState119(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
private fun setTlsModeState122(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState125(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState128(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState131(state: MutableState<String>, s: String) { state.value = s }
private fun setTransportState134(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
private fun setTlsModeState137(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState140(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState143(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState146(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState149(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState152(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState155(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState158(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState161(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState164(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState167(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState173(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState176(state: MutableState<String>, s: String) { state.value = s }
/**
 * Stores the source as given. In the form, MAX selects the target user ID field and any other
 * value selects the VK link field.
 */
internal fun setTurnSourceState185(state: MutableState<TurnSource>, source: TurnSource) { state.value = source }
internal fun setStringState188(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState191(state: MutableState<String>, s: String) { state.value = s }
internal fun setStringState194(state: MutableState<String>, s: String) { state.value = s }
/**
 * Same plain assignment as the other String setters: an empty string is stored as "", with no
 * conversion to a default.
 */
internal fun setStringState200(state: MutableState<String>, s: String) { state.value = s }
