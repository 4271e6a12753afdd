/*
 * Holds the VPN screen state and turns user actions into start and stop intents for
 * TurnVpnService. It edits two persisted configs: a multi-server AppConfig and a legacy
 * single-relay VpnConfig. connect picks the multi-server path when the active server has an
 * address, else the legacy path. Either path may first fetch TURN credentials, then starts the
 * service, whose STATE_CHANGED broadcasts drive state. The broadcast receiver and a connectivity
 * callback share the flags wasConnected, reconnectAttempt, userInitiatedDisconnect and
 * networkAvailable. Together they decide when scheduleReconnect retries with capped exponential
 * backoff.
 */
package com.lanbetor.vpn.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lanbetor.vpn.data.MadLabPolicy
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.Subscription
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.service.TurnVpnService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VpnViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * MAX_RETRIES and RETRY_DELAY_MS bound the TURN credential fetch inside one connect attempt.
     * They are separate from maxReconnectAttempts, which bounds whole reconnect cycles.
     */
    companion object {
        const val MAX_RETRIES = 5
        const val RETRY_DELAY_MS = 1500L
        const val TAG = "VpnViewModel"
    }

    /**
     * Written both by this class, which sets CONNECTING or DISCONNECTED optimistically, and by
     * service broadcasts, which overwrite it. The last writer wins.
     */
    private val _state = MutableStateFlow(VpnState.DISCONNECTED)
    val state: StateFlow<VpnState> = _state

    // Legacy config (per-app, TURN relay)
    private val _legacyConfig = MutableStateFlow(VpnConfig.load(application))
    val legacyConfig: StateFlow<VpnConfig> = _legacyConfig

    // Multi-server config
    private val _appConfig = MutableStateFlow(AppConfig.load(application))
    val appConfig: StateFlow<AppConfig> = _appConfig

    /**
     * Carries progress and error text for the UI. An empty string means nothing to show, as set on
     * CONNECTED.
     */
    private val _statusMessage = MutableStateFlow("")
    val statusMessage: StateFlow<String> = _statusMessage

    // Callback for requesting VPN permission from Activity
    var onRequestVpnPermission: ((Intent) -> Unit)? = null

    /**
     * Receives the service's state broadcasts and keeps the reconnect bookkeeping in step with
     * them.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // A broadcast without a "state" extra is ignored entirely and leaves state unchanged.
            val stateName = intent?.getStringExtra("state") ?: return
            // Any name outside the three listed, including a misspelled one, counts as
            // DISCONNECTED. It therefore also runs the reconnect branch below.
            val newState = when (stateName) {
                "CONNECTING"    -> VpnState.CONNECTING
                "CONNECTED"     -> VpnState.CONNECTED
                "DISCONNECTING" -> VpnState.DISCONNECTING
                else            -> VpnState.DISCONNECTED
            }
            _state.value = newState

            when (newState) {
                // A successful connect ends any reconnect cycle: cancelReconnect resets the
                // attempt counter to 0, so the next drop starts again from the shortest delay.
                VpnState.CONNECTED -> {
                    _statusMessage.value = ""
                    wasConnected = true
                    _connectedSince.value = System.currentTimeMillis()
                    cancelReconnect()
                }
                VpnState.DISCONNECTED -> {
                    val error = intent?.getStringExtra("error") ?: ""
                    _statusMessage.value = error
                    _connectedSince.value = null
                    // Auto-reconnect if VPN died unexpectedly, or go on with a reconnect whose
                    // attempt failed
                    if ((wasConnected || reconnectAttempt > 0) && !userInitiatedDisconnect) {
                        Log.i(TAG, "Unexpected disconnect, scheduling reconnect")
                        scheduleReconnect()
                    }
                    // Cleared after every disconnect; only a reconnect under way (a non-zero
                    // attempt count) lets onAvailable go on until a new CONNECTED broadcast.
                    wasConnected = false
                }
                else -> {}
            }
        }
    }

    /**
     * Set only by disconnect and cleared by connect. While true, scheduleReconnect and both
     * reconnect triggers do nothing.
     */
    private var userInitiatedDisconnect = false
    /**
     * True from a CONNECTED broadcast until the next DISCONNECTED one. Along with a non-zero
     * reconnectAttempt, it marks a drop as unexpected.
     */
    private var wasConnected = false
    /**
     * Wall-clock millis of the last CONNECTED broadcast. It is null while not connected.
     */
    private val _connectedSince = MutableStateFlow<Long?>(null)
    val connectedSince: StateFlow<Long?> = _connectedSince

    // ── Auto-reconnect ──────────────────────────────────────────────────────

    private var reconnectJob: Job? = null
    private var connectJob: Job? = null
    /**
     * Counts reconnect attempts in the current cycle. It is incremented inside the reconnect job
     * and reset only by cancelReconnect. A value above 0 keeps failed attempts chaining into the
     * next one.
     */
    private var reconnectAttempt = 0
    /**
     * Once reconnectAttempt reaches 10, scheduleReconnect stops scheduling. The cycle then ends in
     * DISCONNECTED until the user connects again.
     */
    private val maxReconnectAttempts = 10
    /**
     * Starts true, since nothing has been observed yet. The connectivity callback only updates it
     * after registration.
     */
    private var networkAvailable = true
    /**
     * Tracks every network with internet currently reported, so losing one of two networks does
     * not clear networkAvailable.
     */
    private val availableNetworks = mutableSetOf<Network>()

    // ── Network monitoring ──────────────────────────────────────────────────

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Placed after all property initializers, so the receiver and callback only run once the
     * fields they touch exist.
     */
    init {
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        val filter = IntentFilter("space.madvpn.mobile.STATE_CHANGED")
        ContextCompat.registerReceiver(application, stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        startNetworkMonitor()
    }

    /**
     * Unregister failures are swallowed, so clearing goes on to stop the network callback and the
     * reconnect job.
     */
    override fun onCleared() {
        try {
            getApplication<Application>().unregisterReceiver(stateReceiver)
        } catch (_: Exception) {}
        stopNetworkMonitor()
        reconnectJob?.cancel()
        super.onCleared()
    }

    // ── Config management ────────────────────────────────────────────────────

    fun updateAppConfig(update: (AppConfig).() -> AppConfig) {
        // Every AppConfig mutation funnels through here. The lambda runs on the current value, the
        // result is published to observers, and then it is saved. Callers never write _appConfig
        // directly.
        val updated = _appConfig.value.update()
        _appConfig.value = updated
        AppConfig.save(getApplication(), updated)
    }

    /**
     * The new server becomes active only when no server is active yet.
     */
    fun addServer(server: Server) {
        updateAppConfig {
            copy(
                servers = servers + server,
                activeServerID = activeServerID ?: server.id,
            )
        }
    }

    /**
     * Also strips the id from every proxy group. If the removed server was active, the first
     * remaining server takes over, or null if none remain.
     */
    fun removeServer(serverId: String) {
        updateAppConfig {
            copy(
                servers = servers.filter { it.id != serverId },
                proxyGroups = proxyGroups.map { it.copy(serverIDs = it.serverIDs.filter { id -> id != serverId }) },
                activeServerID = if (activeServerID == serverId) {
                    // Filters the pre-removal list again, because inside copy the servers name
                    // still refers to the old list.
                    servers.filter { it.id != serverId }.firstOrNull()?.id
                } else activeServerID,
            )
        }
    }

    /**
     * Replaces by id. An id that matches no server leaves the list unchanged.
     */
    fun updateServer(server: Server) {
        updateAppConfig {
            copy(servers = servers.map { if (it.id == server.id) server else it })
        }
    }

    /**
     * The id is stored as given, without checking that such a server exists.
     */
    fun setActiveServer(serverId: String) {
        updateAppConfig { copy(activeServerID = serverId) }
    }

    /**
     * Flips isFavorite on the matching server only. An unknown id is a no-op that is still saved.
     */
    fun toggleFavorite(serverId: String) {
        updateAppConfig {
            copy(servers = servers.map {
                if (it.id == serverId) it.copy(isFavorite = !it.isFavorite) else it
            })
        }
    }

    /**
     * Legacy counterpart of updateAppConfig. doConnectLegacy also uses it to store fetched TURN
     * credentials.
     */
    fun updateConfig(update: VpnConfig.() -> VpnConfig) {
        val updated = _legacyConfig.value.update()
        _legacyConfig.value = updated
        VpnConfig.save(getApplication(), updated)
    }

    // ── Network monitoring ───────────────────────────────────────────────────

    private fun startNetworkMonitor() {
        // Registers a callback for networks with internet capability. It is called once from init,
        // and stopNetworkMonitor undoes it.
        val cm = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Captured before the set changes, so only the transition from no network to some
                // network can trigger a reconnect.
                val wasUnavailable = !networkAvailable
                availableNetworks += network
                networkAvailable = true
                // Same gate as the receiver. Example: Wi-Fi drops and the VPN dies, DISCONNECTED
                // starts attempt 1, and its job finds no network and stops. When mobile data
                // appears, reconnectAttempt is 1, so a new attempt is scheduled.
                if (wasUnavailable && (wasConnected || reconnectAttempt > 0) && !userInitiatedDisconnect) {
                    Log.i(TAG, "Network restored, triggering reconnect")
                    scheduleReconnect()
                }
            }

            override fun onLost(network: Network) {
                // The flag clears once the last network with internet is lost. The pending
                // reconnect job checks it after its delay.
                availableNetworks -= network
                networkAvailable = availableNetworks.isNotEmpty()
            }
        }
        networkCallback = cb

        // Requires only the INTERNET capability, so a VPN network can also be counted as
        // available.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, cb)
    }

    /**
     * Safe to call more than once; it nulls the callback after the first unregister.
     */
    private fun stopNetworkMonitor() {
        networkCallback?.let {
            try {
                val cm = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.unregisterNetworkCallback(it)
            } catch (_: Exception) {}
        }
        networkCallback = null
    }

    // ── Auto-reconnect logic ─────────────────────────────────────────────────

    /** Check if another VPN service is currently active */
    private fun isOtherVpnActive(): Boolean {
        // A VPN transport on the system's default network counts as another VPN. connect only
        // checks this while disconnected or connecting.
        val cm = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * Cancels any pending job before launching a new one, so at most one reconnect timer is
     * active.
     */
    private fun scheduleReconnect() {
        if (userInitiatedDisconnect) return
        // Example: after ten failed attempts reconnectAttempt is 10. Further DISCONNECTED
        // broadcasts or network restores schedule nothing.
        if (reconnectAttempt >= maxReconnectAttempts) return

        reconnectJob?.cancel()
        reconnectJob = viewModelScope.launch {
            // Exponential backoff: 2s, 4s, 8s, 16s, 32s, 60s, 60s, ...
            val delaySec = minOf(2L shl reconnectAttempt, 60L)
            reconnectAttempt++
            _statusMessage.value = "Переподключение ($reconnectAttempt/$maxReconnectAttempts) через ${delaySec}с..."
            _state.value = VpnState.CONNECTING
            Log.i(TAG, "Auto-reconnect #$reconnectAttempt in ${delaySec}s")

            delay(delaySec * 1000)

            // With no network the attempt ends without calling connect but still counts. The
            // onAvailable callback restarts the cycle when a network returns.
            if (!networkAvailable) {
                _statusMessage.value = "Ожидание сети..."
                return@launch
            }

            connect()
        }
    }

    /**
     * Resets the counter so a later cycle starts over at the 2s delay and from attempt 1.
     */
    private fun cancelReconnect() {
        reconnectJob?.cancel()
        reconnectJob = null
        reconnectAttempt = 0
    }

    // ── Connect / disconnect ─────────────────────────────────────────────────

    fun connect() {
        // CONNECTING is let through because scheduleReconnect sets CONNECTING before calling
        // connect. A plain CONNECTED or DISCONNECTING state blocks a second connect.
        if (_state.value != VpnState.DISCONNECTED && _state.value != VpnState.CONNECTING) return

        val ctx = getApplication<Application>()

        // Guard: if another VPN is already active, MAX/VK servers are unreachable
        if (isOtherVpnActive()) {
            _statusMessage.value = "Другой VPN активен — отключите его, иначе MAX/VK серверы будут недоступны"
            _state.value = VpnState.DISCONNECTED
            return
        }

        // Request VPN permission if needed
        val prepareIntent = VpnService.prepare(ctx)
        // When the system needs user consent, nothing else happens here. The Activity is expected
        // to show the intent and then call onVpnPermissionGranted, which re-enters connect.
        if (prepareIntent != null) {
            onRequestVpnPermission?.invoke(prepareIntent)
            return
        }

        // Clearing the flag re-enables auto-reconnect for the session that starts now.
        userInitiatedDisconnect = false
        _state.value = VpnState.CONNECTING

        // Try multi-server mode first
        val activeServer = _appConfig.value.activeServer
        // A server with a blank address is skipped, and connect falls through to the legacy relay
        // path.
        if (activeServer != null && activeServer.address.isNotBlank()) {
            // The job is kept so disconnect can cancel it while TURN credentials are still being
            // fetched.
            connectJob = viewModelScope.launch {
                try {
                    doConnectWithServer(ctx, activeServer)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Connect with server failed", e)
                    _statusMessage.value = "Ошибка: ${e.message}"
                    // Any exception from the connect path but a cancel, including validation and
                    // exhausted TURN retries, ends here as a status message and DISCONNECTED; a
                    // reconnect under way goes on with its next attempt.
                    _state.value = VpnState.DISCONNECTED
                    if (reconnectAttempt > 0) scheduleReconnect()
                }
            }
            return
        }

        // Fall back to legacy mode (TURN relay)
        connectJob = viewModelScope.launch {
            // Same error handling as the multi-server branch: failures become a status message and
            // DISCONNECTED, and an active reconnect cycle moves on.
            try {
                doConnectLegacy(ctx)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Connect failed", e)
                _statusMessage.value = "Ошибка: ${e.message}"
                _state.value = VpnState.DISCONNECTED
                if (reconnectAttempt > 0) scheduleReconnect()
            }
        }
    }

    /** Multi-server connect: WireGuard/VLESS/VMess direct or via TURN */
    private suspend fun doConnectWithServer(ctx: Context, server: Server) {
        // Validate proxy-only protocols
        if (server.proto == ProxyProtocol.SOCKS5 || server.proto == ProxyProtocol.HTTP) {
            // Rejected before any network work, so the failure shows at once through connect's
            // catch block.
            throw IllegalArgumentException("Этот тип маршрута пока не поддерживается")
        }

        // Validate transport for proxy protocols
        val transport: ProxyTransport? = when (server.proto) {
            ProxyProtocol.VLESS  -> server.vlessConfig?.transport
            ProxyProtocol.VMESS  -> server.vmessConfig?.transport
            ProxyProtocol.TROJAN -> server.trojanConfig?.transport
            else                 -> null
        }
        // A null transport, meaning no proxy config or a non-proxy protocol, passes. Only a set
        // transport other than TCP or WS is rejected.
        if (transport != null && transport != ProxyTransport.TCP && transport != ProxyTransport.WS) {
            throw IllegalArgumentException("Этот транспорт пока не поддерживается. Выберите TCP или WebSocket")
        }

        // Reality + flow is not supported yet — reject early
        if (server.proto == ProxyProtocol.VLESS &&
            server.vlessConfig?.tls == TLSMode.REALITY &&
            !server.vlessConfig?.flow.isNullOrBlank()) {
            throw IllegalArgumentException("Reality с Vision пока не поддерживается. Выберите маршрут без flow")
        }

        // Per-app routing settings come from the legacy config even on the multi-server path.
        val legacy = _legacyConfig.value

        var turnIPs = emptyList<String>()
        var apiIPs  = emptyList<String>()
        // Starts as the server's own JSON and is replaced with a patched copy once TURN
        // credentials arrive.
        var configJson = server.toGoConfigJSON()

        val turnType = server.turnOverlay?.source

        // MAX relay requires the relay policy and a WireGuard-family server
        if (turnType == TurnSource.MAX) {
            // Checked before the WireGuard-family test, so a policy failure takes precedence over
            // the profile error.
            MadLabPolicy.requireMaxRelay()
            if (!server.isWireGuardFamily()) {
                throw IllegalStateException(
                    "MAX-маршрут пока поддерживает только отдельный WireGuard-профиль"
                )
            }
        }

        // TURN resolve for WireGuard-family servers with a TURN overlay
        if (server.turnOverlay != null && server.isWireGuardFamily()) {
            // The overlay fetch only runs for WireGuard-family servers. For other protocols the
            // overlay is not resolved and configJson goes out unpatched.
            _statusMessage.value = "Получаем TURN credentials..."
            var lastError: Exception? = null
            // Up to 5 attempts with 1.5s between them, so at most 4 waits, or 6s, on top of the
            // fetch time.
            for (attempt in 1..MAX_RETRIES) {
                try {
                    _statusMessage.value = "TURN credentials (попытка $attempt/$MAX_RETRIES)..."
                    val result = withContext(Dispatchers.IO) {
                        fetchTurnOverlayResult(server.turnOverlay!!, ctx)
                    }
                    // The fetch result is parsed as a generic JSON object. A missing or mistyped
                    // key becomes an empty list or an empty string instead of failing.
                    val json = com.google.gson.Gson().fromJson<MutableMap<String, Any?>>(
                        result, object : com.google.gson.reflect.TypeToken<MutableMap<String, Any?>>() {}.type
                    )
                    turnIPs = (json["turnIPs"] as? List<String>) ?: emptyList()
                    apiIPs  = (json["apiIPs"]  as? List<String>) ?: emptyList()
                    // Патч configJson с credentials
                    val cfgMap = com.google.gson.Gson().fromJson<MutableMap<String, Any?>>(
                        configJson, object : com.google.gson.reflect.TypeToken<MutableMap<String, Any?>>() {}.type
                    )!!
                    // Three credential keys are written into the server config map. Fields already
                    // in the JSON keep their values.
                    cfgMap["turnUser"] = (json["turnUser"] as? String) ?: ""
                    cfgMap["turnPass"] = (json["turnPass"] as? String) ?: ""
                    cfgMap["turnAddr"] = (json["turnAddr"] as? String) ?: ""
                    configJson = com.google.gson.Gson().toJson(cfgMap)
                    Log.i(TAG, "TURN resolved: turnIPs=$turnIPs")
                    // Cleared before break so that a success after earlier failures is not
                    // rethrown below.
                    lastError = null
                    break
                } catch (e: Exception) {
                    lastError = e
                    Log.w(TAG, "TURN resolve attempt $attempt failed: ${e.message}")
                    if (attempt < MAX_RETRIES) delay(RETRY_DELAY_MS)
                }
            }
            // Rethrows only the last attempt's error, which connect then reports in the status
            // message.
            lastError?.let { throw it }
        }

        _statusMessage.value = "Запускаем VPN..."
        // The service reads these extras by key, so the key names here and in doConnectLegacy must
        // match what TurnVpnService expects.
        val serviceIntent = Intent(ctx, TurnVpnService::class.java).apply {
            action = "space.madvpn.mobile.START"
            putExtra("config_json",     configJson)
            putExtra("turn_ips",        turnIPs.toTypedArray())
            putExtra("api_ips",         apiIPs.toTypedArray())
            putExtra("wg_address",      server.wgAddress)
            putExtra("dns",             server.wgDNS)
            putExtra("mtu",             server.mtu)
            putExtra("per_app_enabled", legacy.perAppEnabled)
            putExtra("per_app_bypass",  legacy.perAppBypass)
            putExtra("per_app_list",    legacy.perAppList.toTypedArray())
        }
        // From Android O on, the service must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(serviceIntent)
        } else {
            ctx.startService(serviceIntent)
        }
    }

    /** Legacy: TURN relay (per-app VPN) */
    private suspend fun doConnectLegacy(ctx: Context) {
        // The snapshot is used for the policy check and the fetch. The intent below re-reads the
        // config after credentials are saved.
        val config = _legacyConfig.value

        // Legacy MAX / MAX_CALL relays also require the MAX relay policy.
        if (config.turnSource == com.lanbetor.vpn.data.TurnSource.MAX ||
            config.turnSource == com.lanbetor.vpn.data.TurnSource.MAX_CALL) {
            // Both MAX and MAX_CALL legacy sources must pass the relay policy before anything is
            // fetched.
            MadLabPolicy.requireMaxRelay()
        }

        _statusMessage.value = "Получаем TURN credentials..."
        var turnIPs = emptyList<String>()
        var apiIPs  = emptyList<String>()

        // Skip resolution for MAX_CALL
        if (config.turnSource != com.lanbetor.vpn.data.TurnSource.MAX_CALL) {
            // Same 5-attempt, 1.5s retry pattern as the multi-server path. This one runs for every
            // legacy source except MAX_CALL, which keeps empty IP lists and the stored
            // credentials.
            var lastError: Exception? = null
            for (attempt in 1..MAX_RETRIES) {
                try {
                    _statusMessage.value = "TURN credentials (попытка $attempt/$MAX_RETRIES)..."
                    val result = withContext(Dispatchers.IO) {
                        fetchLegacyTurnResult(config, ctx)
                    }
                    val json = com.google.gson.Gson().fromJson<MutableMap<String, Any?>>(
                        result, object : com.google.gson.reflect.TypeToken<MutableMap<String, Any?>>() {}.type
                    )
                    turnIPs = (json["turnIPs"] as? List<String>) ?: emptyList()
                    apiIPs  = (json["apiIPs"]  as? List<String>) ?: emptyList()
                    val turnUser = (json["turnUser"] as? String) ?: ""
                    val turnPass = (json["turnPass"] as? String) ?: ""
                    val turnAddr = (json["turnAddr"] as? String) ?: ""
                    // Fetched credentials are saved into the legacy config and persisted, so they
                    // outlive this connect.
                    updateConfig { copy(turnUser = turnUser, turnPass = turnPass, turnAddr = turnAddr) }
                    lastError = null
                    break
                } catch (e: Exception) {
                    lastError = e
                    Log.w(TAG, "TURN resolve attempt $attempt failed: ${e.message}")
                    if (attempt < MAX_RETRIES) delay(RETRY_DELAY_MS)
                }
            }
            // After five failures the exception propagates, and no service intent is sent.
            lastError?.let { throw it }
        }

        _statusMessage.value = "Запускаем VPN..."
        // Read again so the intent carries the credentials just written by updateConfig, not the
        // older snapshot in config.
        val freshConfig = _legacyConfig.value
        val serviceIntent = Intent(ctx, TurnVpnService::class.java).apply {
            action = "space.madvpn.mobile.START"
            putExtra("config_json",     freshConfig.toGoConfigJSON())
            putExtra("turn_ips",        turnIPs.toTypedArray())
            putExtra("api_ips",         apiIPs.toTypedArray())
            putExtra("wg_address",      freshConfig.wgAddress)
            putExtra("dns",             freshConfig.wgDNS)
            putExtra("mtu",             freshConfig.mtu)
            putExtra("per_app_enabled", freshConfig.perAppEnabled)
            putExtra("per_app_bypass",  freshConfig.perAppBypass)
            putExtra("per_app_list",    freshConfig.perAppList.toTypedArray())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(serviceIntent)
        } else {
            ctx.startService(serviceIntent)
        }
    }

    /**
     * Acts only from CONNECTED or CONNECTING. From any other state the call does nothing.
     */
    fun disconnect() {
        if (_state.value == VpnState.CONNECTED || _state.value == VpnState.CONNECTING) {
            // The flag goes up before the stop, so the coming DISCONNECTED broadcast and any
            // network restore will not reconnect.
            userInitiatedDisconnect = true
            cancelReconnect()
            // A connect still resolving TURN credentials must not start the service after this.
            connectJob?.cancel()
            // DISCONNECTING is set locally; the service's later DISCONNECTED broadcast sets the
            // final state.
            _state.value = VpnState.DISCONNECTING
            val ctx = getApplication<Application>()
            val intent = Intent(ctx, TurnVpnService::class.java).apply {
                action = "space.madvpn.mobile.STOP"
            }
            // A plain startService carries the STOP action, because the service already runs in
            // the foreground.
            ctx.startService(intent)
        }
    }

    /**
     * Runs the full connect checks again, including the other-VPN guard and the state gate.
     */
    fun onVpnPermissionGranted() {
        connect()
    }

    // ── Latency testing ──────────────────────────────────────────────────────

    /** Test latency for a single server and store the result on that server. */
    fun testServerLatency(serverId: String) {
        // The server is looked up inside the coroutine, so a server removed in the meantime is
        // skipped.
        viewModelScope.launch {
            val server = _appConfig.value.servers.firstOrNull { it.id == serverId } ?: return@launch
            if (server.address.isBlank()) return@launch
            try {
                val ms = withContext(Dispatchers.IO) {
                    measureServerLatency(server)
                }
                updateAppConfig {
                    copy(servers = servers.map {
                        // A negative measurement is stored as null latency. A thrown exception
                        // leaves the previous value untouched and is only logged.
                        if (it.id == serverId) it.copy(latencyMs = if (ms >= 0) ms else null)
                        else it
                    })
                }
            } catch (e: Exception) {
                Log.w(TAG, "Latency test failed for ${server.address}: ${e.message}")
            }
        }
    }

    /** Test latency for all servers in the config. */
    fun testAllServers() {
        // Starts one coroutine per server, so all tests run at the same time. Each result is
        // merged by id into the current config through updateAppConfig.
        for (server in _appConfig.value.servers) {
            testServerLatency(server.id)
        }
    }

    // ── Subscription management ──────────────────────────────────────────────

    /** Add a subscription URL and fetch its servers. */
    fun addSubscription(url: String, name: String = "") {
        // A blank name falls back to the first 40 characters of the URL.
        val sub = Subscription(
            name = name.ifBlank { url.take(40) },
            url  = url,
        )
        updateAppConfig {
            copy(subscriptions = subscriptions + sub)
        }
        // The subscription is saved before the fetch, so it stays in the list even if fetching
        // fails.
        refreshSubscription(sub.id)
    }

    /** Fetch (or re-fetch) servers from a subscription URL. */
    fun refreshSubscription(subscriptionId: String) {
        viewModelScope.launch {
            // An unknown id ends the coroutine quietly without touching the status message.
            val sub = _appConfig.value.subscriptions.firstOrNull { it.id == subscriptionId }
                ?: return@launch
            _statusMessage.value = "Обновляем подписку..."
            try {
                val newServers = com.lanbetor.vpn.data.SubscriptionManager
                    .fetchSubscription(getApplication(), sub)
                // An empty fetch result keeps the servers already stored for this subscription and
                // only reports that no servers were found.
                if (newServers.isNotEmpty()) {
                    updateAppConfig {
                        // Remove old servers from this subscription
                        val withoutOld = servers.filter { it.subscriptionID != subscriptionId }
                        // Built from sub as read before the fetch, so it replaces the entry whole
                        // with new server ids and the current time.
                        val updatedSub = sub.copy(
                            serverIDs = newServers.map { it.id },
                            lastUpdated = System.currentTimeMillis(),
                        )
                        copy(
                            servers = withoutOld + newServers,
                            subscriptions = subscriptions.map {
                                if (it.id == subscriptionId) updatedSub else it
                            },
                        )
                    }
                    _statusMessage.value = "Обновлено: ${newServers.size} серверов"
                } else {
                    _statusMessage.value = "Нет серверов в подписке"
                }
            } catch (e: Exception) {
                _statusMessage.value = "Ошибка обновления: ${e.message}"
            }
        }
    }

    /** Remove a subscription and all its servers. */
    fun removeSubscription(subscriptionId: String) {
        // Servers are matched by their subscriptionID field, not by the subscription's serverIDs
        // list.
        updateAppConfig {
            val remaining = servers.filter { it.subscriptionID != subscriptionId }
            copy(
                servers = remaining,
                subscriptions = subscriptions.filter { it.id != subscriptionId },
                // As in removeServer, the first remaining server takes the place of a removed
                // active one.
                activeServerID = if (remaining.any { it.id == activeServerID }) activeServerID else remaining.firstOrNull()?.id,
            )
        }
    }

    // ── Config import ────────────────────────────────────────────────────────

    /** Import a .conf file content. */
    fun importConfContent(content: String) {
        // Parsed rules and groups are appended, so importing the same text twice duplicates them.
        // DNS is replaced only when the parsed DNS lists servers.
        val parsed = com.lanbetor.vpn.data.ConfigParser.parse(content)
        updateAppConfig {
            copy(
                proxyGroups = proxyGroups + parsed.groups,
                routingRules = routingRules + parsed.rules,
                dns = if (parsed.dns.servers.isNotEmpty()) parsed.dns else dns,
            )
        }
        // Reports counts from the parse result, not the totals held after merging.
        _statusMessage.value = "Импортировано: ${parsed.rules.size} правил, ${parsed.groups.size} групп"
    }

    /** Import a server from a URI string, a JSON AppConfig or .conf text. */
    fun importFromURI(uri: String): Boolean {
        val tempSub = Subscription(name = "QR Import", url = "")
        // Formats are tried in a fixed order: server URI, then JSON AppConfig, then .conf text.
        // The first one that yields something wins.
        val server = com.lanbetor.vpn.data.SubscriptionManager.parseServerURI(uri)
        if (server != null) {
            addServer(server)
            _statusMessage.value = "Сервер добавлен: ${server.name.ifBlank { server.address }}"
            return true
        }
        // Try parsing as JSON AppConfig
        try {
            // A parse error or a config without servers falls through silently to the .conf check.
            val cfg = com.google.gson.Gson().fromJson(uri, AppConfig::class.java)
            if (cfg != null && cfg.servers.isNotEmpty()) {
                updateAppConfig { copy(servers = servers + cfg.servers, activeServerID = activeServerID ?: cfg.servers.firstOrNull()?.id) }
                _statusMessage.value = "Импортировано ${cfg.servers.size} серверов"
                return true
            }
        } catch (_: Exception) {}
        // Try as legacy .conf text
        if (uri.contains("[General]") || uri.contains("[Rule]")) {
            // Only the two section markers are checked; the parser is trusted with the rest. The
            // call reports true without looking at how much was parsed.
            importConfContent(uri)
            return true
        }
        // Returns false only after all three formats have failed.
        _statusMessage.value = "Не удалось распознать формат"
        return false
    }
}
