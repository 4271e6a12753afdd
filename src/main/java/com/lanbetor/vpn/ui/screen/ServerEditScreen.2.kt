package com.lanbetor.vpn.ui.screen

import androidx.compose.runtime.MutableState
import com.lanbetor.vpn.data.model.AmneziaWGConfig
import com.lanbetor.vpn.data.model.HTTPProxyConfig
import com.lanbetor.vpn.data.model.Hysteria2Config
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.ShadowsocksConfig
import com.lanbetor.vpn.data.model.Socks5Config
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TrojanConfig
import com.lanbetor.vpn.data.model.TurnOverlayConfig
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.data.model.VLESSConfig
import com.lanbetor.vpn.data.model.VMessConfig
import com.lanbetor.vpn.data.model.WireGuardConfig

// State readers and writers for the server edit fields, and the function that assembles a
// Server from those fields.
internal fun readName(state: MutableState<String>): String = state.value

/**
 * Each reader returns the state's value at call time. The built Server is a snapshot and does not
 * follow later edits to the fields.
 */
internal fun readHost(state: MutableState<String>): String = state.value

internal fun readProtocol(state: MutableState<ProxyProtocol>): ProxyProtocol = state.value

private fun readWgPrivateKey(state: MutableState<String>): String = state.value

private fun readWgPublicKey(state: MutableState<String>): String = state.value

private fun readWgPresharedKey(state: MutableState<String>): String = state.value

private fun readWgAddress(state: MutableState<String>): String = state.value

private fun readWgDns(state: MutableState<String>): String = state.value

private fun readWgAllowedIps(state: MutableState<String>): String = state.value

private fun readWgMtu(state: MutableState<String>): String = state.value

private fun readAwgPrivateKey(state: MutableState<String>): String = state.value

private fun readAwgPublicKey(state: MutableState<String>): String = state.value

private fun readAwgPresharedKey(state: MutableState<String>): String = state.value

private fun readAwgAddress(state: MutableState<String>): String = state.value

private fun readAwgDns(state: MutableState<String>): String = state.value

private fun readAwgAllowedIps(state: MutableState<String>): String = state.value

private fun readAwgMtu(state: MutableState<String>): String = state.value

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

private fun readVlessTransport(state: MutableState<ProxyTransport>): ProxyTransport = state.value

private fun readVlessTlsMode(state: MutableState<TLSMode>): TLSMode = state.value

private fun readVlessTlsServerName(state: MutableState<String>): String = state.value

private fun readVlessRealityPublicKey(state: MutableState<String>): String = state.value

private fun readVlessRealityShortId(state: MutableState<String>): String = state.value

private fun readVlessRealityServerName(state: MutableState<String>): String = state.value

private fun readVlessWsPath(state: MutableState<String>): String = state.value

private fun readVlessWsHostHeader(state: MutableState<String>): String = state.value

private fun readVmessUuid(state: MutableState<String>): String = state.value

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

private fun readSsPassword(state: MutableState<String>): String = state.value

private fun readSsCipher(state: MutableState<String>): String = state.value

private fun readHysteriaPassword(state: MutableState<String>): String = state.value

private fun readHysteriaObfsType(state: MutableState<String>): String = state.value

private fun readHysteriaObfsPassword(state: MutableState<String>): String = state.value

private fun readHysteriaSni(state: MutableState<String>): String = state.value

private fun readSocks5Username(state: MutableState<String>): String = state.value

private fun readSocks5Password(state: MutableState<String>): String = state.value

private fun readSocks5TlsEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Setting the value notifies Compose readers of this state, so the SOCKS5 TLS toggle redraws.
 */
private fun writeSocks5TlsEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

private fun readHttpUsername(state: MutableState<String>): String = state.value

private fun readHttpPassword(state: MutableState<String>): String = state.value

private fun readHttpTlsEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Setting the value notifies Compose readers of this state, so the HTTP TLS toggle redraws.
 */
private fun writeHttpTlsEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

/**
 * This is one half of the overlay condition. The protocol's supportsTurn must also be true, or
 * turnConfig is set to null even when this returns true.
 */
internal fun readTurnEnabled(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing the state notifies anything that reads it through Compose, which is how a toggle in the
 * form updates.
 */
internal fun writeTurnEnabled(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

internal fun readTurnSource(state: MutableState<TurnSource>): TurnSource = state.value

internal fun readTurnRoomId(state: MutableState<String>): String = state.value

/**
 * The value read here is stored as the overlay's apiKey.
 */
private fun readTurnAppKey(state: MutableState<String>): String = state.value

internal fun readTurnHost(state: MutableState<String>): String = state.value

internal fun readTurnLobbyTls(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing the state notifies anything that reads it through Compose, so the lobby TLS toggle
 * redraws after a change.
 */
internal fun writeTurnLobbyTls(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
}

/**
 * The port is kept as text while editing and parsed only when the server is built. Blank,
 * non-numeric or out-of-Int-range input becomes 4, and no range check is applied to it.
 */
internal fun readTurnLobbyPort(state: MutableState<String>): String = state.value

// Sets only the selected protocol's config; the TURN overlay is attached only when it is
// enabled and the protocol supports it.
internal fun serverEditScreenBuildServer(
        server: Server?,
        nameState: MutableState<String>,
        hostState: MutableState<String>,
        protocolState: MutableState<ProxyProtocol>,
        wgPrivateKeyState: MutableState<String>,
        wgPublicKeyState: MutableState<String>,
        wgPresharedKeyState: MutableState<String>,
        wgAddressState: MutableState<String>,
        wgDnsState: MutableState<String>,
        wgAllowedIpsState: MutableState<String>,
        wgMtuState: MutableState<String>,
        awgPrivateKeyState: MutableState<String>,
        awgPublicKeyState: MutableState<String>,
        awgPresharedKeyState: MutableState<String>,
        awgAddressState: MutableState<String>,
        awgDnsState: MutableState<String>,
        awgAllowedIpsState: MutableState<String>,
        awgMtuState: MutableState<String>,
        awgJcState: MutableState<String>,
        awgJminState: MutableState<String>,
        awgJmaxState: MutableState<String>,
        awgS1State: MutableState<String>,
        awgS2State: MutableState<String>,
        awgH1State: MutableState<String>,
        awgH2State: MutableState<String>,
        awgH3State: MutableState<String>,
        awgH4State: MutableState<String>,
        vlessUuidState: MutableState<String>,
        vlessFlowState: MutableState<String>,
        vlessTransportState: MutableState<ProxyTransport>,
        vlessTlsModeState: MutableState<TLSMode>,
        vlessTlsServerNameState: MutableState<String>,
        vlessRealityPublicKeyState: MutableState<String>,
        vlessRealityShortIdState: MutableState<String>,
        vlessRealityServerNameState: MutableState<String>,
        vlessWsPathState: MutableState<String>,
        vlessWsHostHeaderState: MutableState<String>,
        vmessUuidState: MutableState<String>,
        vmessAlterIdState: MutableState<String>,
        vmessCipherState: MutableState<String>,
        vmessTransportState: MutableState<ProxyTransport>,
        vmessTlsModeState: MutableState<TLSMode>,
        vmessWsPathState: MutableState<String>,
        vmessWsHostHeaderState: MutableState<String>,
        trojanPasswordState: MutableState<String>,
        trojanTransportState: MutableState<ProxyTransport>,
        trojanTlsModeState: MutableState<TLSMode>,
        trojanWsPathState: MutableState<String>,
        trojanWsHostHeaderState: MutableState<String>,
        ssPasswordState: MutableState<String>,
        ssCipherState: MutableState<String>,
        hysteriaPasswordState: MutableState<String>,
        hysteriaObfsTypeState: MutableState<String>,
        hysteriaObfsPasswordState: MutableState<String>,
        hysteriaSniState: MutableState<String>,
        socks5UsernameState: MutableState<String>,
        socks5PasswordState: MutableState<String>,
        socks5TlsEnabledState: MutableState<Boolean>,
        httpUsernameState: MutableState<String>,
        httpPasswordState: MutableState<String>,
        httpTlsEnabledState: MutableState<Boolean>,
        turnRtbEnabledState: MutableState<Boolean>,
        turnRtbSourceState: MutableState<TurnSource>,
        turnRtbRoomIdState: MutableState<String>,
        turnRtbAppKeyState: MutableState<String>,
        turnRtbHostState: MutableState<String>,
        turnRtbLobbyTlsState: MutableState<Boolean>,
        turnRtbLobbyPortState: MutableState<String>,
): Server {
        // Editing copies the existing server, so every property other than name, address and
        // protocol keeps its stored value. A new server gets the constructor defaults for
        // everything except these three.
        val updated =
                server?.copy(
                        name = readName(nameState),
                        address = readHost(hostState),
                        protocol = readProtocol(protocolState),
                )
                        ?: Server(
                                name = readName(nameState),
                                address = readHost(hostState),
                                protocol = readProtocol(protocolState)
                        )

        // Only the selected protocol's config field is replaced. Configs for other protocols that
        // the edited server already held are carried over unchanged by copy, so switching protocol
        // and saving keeps the old protocol's settings. The when is used as an expression over
        // ProxyProtocol, so adding an enum constant fails to compile until a branch is added here.
        // The trailing copy always overwrites turnConfig: it becomes null whenever TURN is off or
        // the protocol lacks supportsTurn, which drops any overlay the server had stored.
        return when (readProtocol(protocolState)) {
                // An MTU that is empty or not a plain integer becomes 1280. Anything that parses,
                // such as 0 or a negative value, is stored as typed. The key, address, DNS and
                // allowed-IPs strings are stored without trimming or format checks.
                ProxyProtocol.WIREGUARD ->
                        updated.copy(
                                wireGuardConfig =
                                        WireGuardConfig(
                                                privateKey = readWgPrivateKey(wgPrivateKeyState),
                                                publicKey = readWgPublicKey(wgPublicKeyState),
                                                presharedKey = readWgPresharedKey(wgPresharedKeyState),
                                                address = readWgAddress(wgAddressState),
                                                dns = readWgDns(wgDnsState),
                                                allowedIps = readWgAllowedIps(wgAllowedIpsState),
                                                mtu =
                                                        readWgMtu(wgMtuState).toIntOrNull()
                                                                ?: 1280,
                                        )
                        )
                // Each numeric field falls back on its own when toIntOrNull fails: mtu 1280, jc 4,
                // jmin 40, jmax 70, s1 and s2 0, h1 to h4 1 to 4. The fields are not checked
                // against each other, so a jmin of 100 with an empty jmax gives jmin 100 and jmax
                // 70. toIntOrNull does not trim, so " 1280" also falls back. A value above
                // Int.MAX_VALUE also falls back, while negative numbers pass through.
                ProxyProtocol.AMNEZIAWG ->
                        updated.copy(
                                amneziaWgConfig =
                                        AmneziaWGConfig(
                                                privateKey = readAwgPrivateKey(awgPrivateKeyState),
                                                publicKey = readAwgPublicKey(awgPublicKeyState),
                                                presharedKey = readAwgPresharedKey(awgPresharedKeyState),
                                                address = readAwgAddress(awgAddressState),
                                                dns = readAwgDns(awgDnsState),
                                                allowedIps = readAwgAllowedIps(awgAllowedIpsState),
                                                mtu =
                                                        readAwgMtu(awgMtuState).toIntOrNull() ?: 1280,
                                                jc =
                                                        readAwgJc(awgJcState).toIntOrNull() ?: 4,
                                                jmin =
                                                        readAwgJmin(awgJminState).toIntOrNull() ?: 40,
                                                jmax =
                                                        readAwgJmax(awgJmaxState).toIntOrNull() ?: 70,
                                                s1 = readAwgS1(awgS1State).toIntOrNull() ?: 0,
                                                s2 = readAwgS2(awgS2State).toIntOrNull() ?: 0,
                                                h1 = readAwgH1(awgH1State).toIntOrNull() ?: 1,
                                                h2 = readAwgH2(awgH2State).toIntOrNull() ?: 2,
                                                h3 = readAwgH3(awgH3State).toIntOrNull() ?: 3,
                                                h4 = readAwgH4(awgH4State).toIntOrNull() ?: 4,
                                        )
                        )
                // All VLESS fields are stored whatever the TLS mode, so the Reality and WebSocket
                // strings are kept even when tlsMode or transport does not use them. Empty strings
                // are stored as empty.
                ProxyProtocol.VLESS ->
                        updated.copy(
                                vlessConfig =
                                        VLESSConfig(
                                                uuid = readVlessUuid(vlessUuidState),
                                                flow = readVlessFlow(vlessFlowState),
                                                transport = readVlessTransport(vlessTransportState),
                                                tlsMode = readVlessTlsMode(vlessTlsModeState),
                                                tlsServerName = readVlessTlsServerName(vlessTlsServerNameState),
                                                realityPublicKey =
                                                        readVlessRealityPublicKey(vlessRealityPublicKeyState),
                                                realityShortId =
                                                        readVlessRealityShortId(vlessRealityShortIdState),
                                                realityServerName =
                                                        readVlessRealityServerName(vlessRealityServerNameState),
                                                wsPath = readVlessWsPath(vlessWsPathState),
                                                wsHostHeader =
                                                        readVlessWsHostHeader(vlessWsHostHeaderState),
                                        )
                        )
                // The cipher field is stored as security. alterId falls back to 0 when blank or
                // not an integer.
                ProxyProtocol.VMESS ->
                        updated.copy(
                                vmessConfig =
                                        VMessConfig(
                                                uuid = readVmessUuid(vmessUuidState),
                                                alterId =
                                                        readVmessAlterId(vmessAlterIdState).toIntOrNull() ?: 0,
                                                security = readVmessCipher(vmessCipherState),
                                                transport = readVmessTransport(vmessTransportState),
                                                tlsMode = readVmessTlsMode(vmessTlsModeState),
                                                wsPath = readVmessWsPath(vmessWsPathState),
                                                wsHostHeader =
                                                        readVmessWsHostHeader(vmessWsHostHeaderState),
                                        )
                        )
                // The password and the WebSocket path and host are stored as typed, including
                // empty, whatever transport is selected.
                ProxyProtocol.TROJAN ->
                        updated.copy(
                                trojanConfig =
                                        TrojanConfig(
                                                password = readTrojanPassword(trojanPasswordState),
                                                transport = readTrojanTransport(trojanTransportState),
                                                tlsMode = readTrojanTlsMode(trojanTlsModeState),
                                                wsPath = readTrojanWsPath(trojanWsPathState),
                                                wsHostHeader =
                                                        readTrojanWsHostHeader(trojanWsHostHeaderState),
                                        )
                        )
                // The password and cipher name are passed through unchanged, so whatever the
                // cipher field holds is what gets saved.
                ProxyProtocol.SHADOWSOCKS ->
                        updated.copy(
                                shadowsocksConfig =
                                        ShadowsocksConfig(
                                                password = readSsPassword(ssPasswordState),
                                                cipher = readSsCipher(ssCipherState),
                                        )
                        )
                ProxyProtocol.HYSTERIA2 ->
                        updated.copy(
                                hysteria2Config =
                                        Hysteria2Config(
                                                password = readHysteriaPassword(hysteriaPasswordState),
                                                obfsType = readHysteriaObfsType(hysteriaObfsTypeState),
                                                obfsPassword =
                                                        readHysteriaObfsPassword(hysteriaObfsPasswordState),
                                                sni = readHysteriaSni(hysteriaSniState),
                                        )
                        )
                // The TLS flag comes straight from the toggle state, and the username and password
                // may both be empty.
                ProxyProtocol.SOCKS5 ->
                        updated.copy(
                                socks5Config =
                                        Socks5Config(
                                                username = readSocks5Username(socks5UsernameState),
                                                password = readSocks5Password(socks5PasswordState),
                                                tlsEnabled = readSocks5TlsEnabled(socks5TlsEnabledState),
                                        )
                        )
                // As with SOCKS5, the credentials may be empty and the TLS flag is taken as is.
                ProxyProtocol.HTTP ->
                        updated.copy(
                                httpConfig =
                                        HTTPProxyConfig(
                                                username = readHttpUsername(httpUsernameState),
                                                password = readHttpPassword(httpPasswordState),
                                                tlsEnabled = readHttpTlsEnabled(httpTlsEnabledState),
                                        )
                        )
        }.copy(
                turnConfig =
                        if (readTurnEnabled(turnRtbEnabledState) &&
                                        readProtocol(protocolState).supportsTurn)
                                TurnOverlayConfig(
                                        source = readTurnSource(turnRtbSourceState),
                                        roomId =
                                                readTurnRoomId(turnRtbRoomIdState),
                                        apiKey =
                                                readTurnAppKey(turnRtbAppKeyState),
                                        lobbyHost =
                                                readTurnHost(turnRtbHostState),
                                        lobbyUseTls =
                                                readTurnLobbyTls(turnRtbLobbyTlsState),
                                        lobbyPort =
                                                readTurnLobbyPort(turnRtbLobbyPortState).toIntOrNull()
                                                        ?: 4,
                                )
                        else null
        )
}
