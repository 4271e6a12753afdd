/*
 * Signs the user in by emailed code or by a Telegram browser flow, loads the account's access and
 * device routes, and drives the VPN service through intents. All screen state lives in one
 * MadUiState flow that is changed only through update; tokens and cached access go through
 * MadStore and MadApi, the per-user device choice and last ping go to SharedPreferences, and the
 * route list goes to AppConfig. restore runs once at construction, refresh and loadAccess fetch
 * account access and then device access, and applyAccess turns that into servers before
 * checkRoutes pings them. The busy flag keeps network work from overlapping, and authGeneration
 * ties Telegram polling cleanup to the poll that started it.
 */
package com.lanbetor.vpn.mad

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.service.TurnVpnService
import com.lanbetor.vpn.widget.VpnWidgetProvider
import java.io.IOException
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class MadViewModel(app: Application) : AndroidViewModel(app) {
    private val store = MadStore(app)
    internal val api = MadApi(store)
    private val prefs = app.getSharedPreferences("mad_settings", Context.MODE_PRIVATE)
    /**
     * The stored config is read synchronously here, so the first emitted state already lists the
     * saved servers.
     */
    private val _ui = MutableStateFlow(MadUiState(config = AppConfig.load(app)))
    val ui = _ui.asStateFlow()
    /**
     * Both flows come straight from the service's shared state, so they reflect the tunnel even
     * while this view model is idle.
     */
    val vpn = TurnVpnService.state
    val vpnError = TurnVpnService.error
    private val context get() = getApplication<Application>()
    /**
     * Incremented by each new poll and by each cancel. A poll's finally block cleans up only while
     * its own number is still current, so a cancelled poll cannot wipe the state of a newer one.
     */
    private var authGeneration = 0
    private var telegramJob: Job? = null
    private var restoreJob: Job? = null

    /**
     * Both callbacks are set by the screen; while they are null, opening a link or asking for VPN
     * permission is silently skipped.
     */
    var openBrowser: ((String) -> Unit)? = null

    var requestPermission: ((Intent) -> Unit)? = null

    init {
        // The job is kept so that restored() can wait for it.
        restoreJob = viewModelScope.launch {
            restore()
        }
    }

    /**
     * Called while the screen shows the restoring state: waits for restore() and then ends that
     * state, also when restore() was cancelled before its end.
     */
    suspend fun restored() {
        restoreJob?.join()
        update { it.copy(restoring = false) }
    }

    /**
     * The whole state is replaced by the block's result without compare-and-set; callers here run
     * on viewModelScope's main dispatcher, which keeps these read-modify-write steps from
     * interleaving.
     */
    internal fun update(block: (MadUiState) -> MadUiState) {
        _ui.value = block(_ui.value)
    }

    /**
     * Order matters: 401 maps to the session message, 429 to the request message with its status,
     * other I/O failures to the network message, and the route failure to its own text. For
     * example, a MadHttpException with status 503 falls through to the generic response message.
     */
    private fun errorMessage(error: Exception): String {
        return when {
            error is MadHttpException && error.status == 401 -> text(context, "error.session")
            error is MadHttpException && error.status == 429 ->
                text(context, "error.request", error.status)
            error is IOException && error !is MadHttpException -> text(context, "android.error.network")
            error.hasNoRoutes() -> text(context, "error.routes")
            else -> text(context, "error.response")
        }
    }

    private fun Exception.hasNoRoutes(): Boolean {
        // Matches only the exact message that applyAccess throws when no route parses.
        return this is IllegalArgumentException && message == "No supported route"
    }

    /**
     * With a session, the cached access and that user's saved device are shown at once and then
     * refreshed over the network. Without a session, routes are cleared and a saved Telegram flow
     * is resumed if it still passes validFlow; if it does not parse or has expired, it is deleted.
     */
    private suspend fun restore() {
        update { it.copy(hasSession = api.hasSession) }
        if (api.hasSession) {
            runCatching { store.get("access")?.let { Gson().fromJson(it, MadAccess::class.java) } }
                .getOrNull()?.let { cached ->
                    update {
                        it.copy(
                            access = cached,
                            deviceId = prefs.getString("device:${cached.user.id}", null),
                        )
                    }
                    // An inactive cached subscription drops the routes before the network answer
                    // arrives.
                    if (!cached.subscription.active) clearRoutes()
                }
            refresh()
        } else {
            clearRoutes()
            runCatching { Gson().fromJson(store.get("telegram"), TelegramFlow::class.java) }
                .getOrNull()?.takeIf(::validFlow)?.let(::pollTelegram)
                ?: store.remove("telegram")
        }
        update { it.copy(restoring = false) }
    }

    fun resume() {
        // Restarts polling when a flow is still in state but no poll job is running; otherwise it
        // refreshes only when signed in and idle.
        if (ui.value.telegram?.let {
                telegramJob?.isActive != true
            } == true) {
            pollTelegram(ui.value.telegram!!)
            return
        }
        if (!api.hasSession || ui.value.busy || ui.value.restoring) return
        viewModelScope.launch { refresh() }
    }

    fun refreshAccess() {
        viewModelScope.launch { refresh() }
    }

    private suspend fun refresh() {
        if (ui.value.busy || !api.hasSession) return
        update { it.copy(busy = true, error = "") }
        try {
            loadAccess()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A 401 ends the local session before the message is shown. finally then reports
            // hasSession from the API, which turns false.
            if (e is MadHttpException && e.status == 401) clearSession()
            update { it.copy(error = errorMessage(e)) }
        } finally {
            update { it.copy(busy = false, hasSession = api.hasSession) }
        }
    }

    /**
     * Works in two steps: account access without a device, then access for the remembered device.
     * The saved device id is kept only if it still appears in access.devices. Account access is
     * cached before the second step, so a failure there still leaves the account visible.
     */
    private suspend fun loadAccess() {
        val access = recovering { api.access() }
        require(!access.user.id.isNullOrBlank())
        val previousUserId = ui.value.access?.user?.id
        // A different user than before must not keep the previous user's routes.
        if (previousUserId != null && previousUserId != access.user.id) clearRoutes()
        val suppliedDeviceId = prefs.getString("device:${access.user.id}", null)
        val deviceId = suppliedDeviceId?.takeIf { device -> access.devices.any { it.id == device } }
        update { it.copy(access = access, deviceId = deviceId, hasSession = true) }
        store.put("access", Gson().toJson(access))
        if (deviceId == null || !access.subscription.active) {
            clearRoutes()
            return
        }
        try {
            val fresh = recovering { api.access(deviceId) }
            // A mismatched user throws IllegalArgumentException, which the callers show as the
            // generic response error.
            require(fresh.user.id == access.user.id)
            applyAccess(fresh, deviceId)
        } catch (e: Exception) {
            // Clear routes when the server refuses the device's access.
            if (e is MadHttpException && e.status in listOf(401, 403, 404, 409, 410)) {
                clearRoutes()
            }
            throw e
        }
    }

    /**
     * Makes at most three attempts, numbered 0 to 2. The wait uses Retry-After clamped to 1..30
     * seconds, otherwise 1000 shl attempt, which gives 1 s and then 2 s. For example, Retry-After
     * 120 waits 30 000 ms. Non-transient errors and the third failure are rethrown at once.
     */
    private suspend fun <T> recovering(action: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (!e.isTransient() || attempt == 2) throw e
                val delayMs = (e as? MadHttpException)?.retryAfter?.let { it.coerceIn(1, 30) * 1000L }
                    ?: (1000L shl attempt)
                delay(delayMs)
            }
            attempt++
        }
    }

    private fun Exception.isTransient(): Boolean {
        // For HTTP errors, only 408, 425, 429 and any status of 500 or above count as transient;
        // otherwise only I/O failures do.
        return if (this is MadHttpException) status in listOf(408, 425, 429) || status >= 500
        else this is IOException
    }

    fun sendEmail(email: String) {
        if (ui.value.busy) return
        // The pattern is checked on the trimmed text, but the 254-character limit is checked on
        // the untrimmed text.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() || email.length > 254) {
            update { it.copy(error = text(context, "error.email")) }
            return
        }
        work {
            val response = api.startEmail(email.trim())
            // A blank challenge id throws IllegalArgumentException, which is shown as the response
            // error.
            require(!response.challengeId.isNullOrBlank())
            update { it.copy(challenge = response.challengeId) }
        }
    }

    fun changeEmail() {
        // An empty challenge means no code request is pending; verifyEmail would send it as is.
        update { it.copy(challenge = "", error = "") }
    }

    fun verifyEmail(code: String) {
        // Anything other than exactly six ASCII digits is ignored without a message.
        if (ui.value.busy || !code.matches(Regex("[0-9]{6}"))) return
        work {
            // The session is saved before loadAccess so that the access requests run under it.
            api.saveSession(api.verifyEmail(ui.value.challenge, code))
            loadAccess()
        }
    }

    /**
     * The busy check runs before launch, but busy is set only inside the coroutine. The finally
     * block always clears busy and re-reads hasSession, including after cancellation.
     */
    private fun work(action: suspend () -> Unit) {
        if (ui.value.busy) return
        viewModelScope.launch {
            update { it.copy(busy = true, error = "") }
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                update { it.copy(error = errorMessage(e)) }
            } finally {
                update { it.copy(busy = false, hasSession = api.hasSession) }
            }
        }
    }

    fun startTelegram() {
        // An unexpired flow is simply reopened in the browser instead of starting a new one.
        ui.value.telegram?.takeIf(::validFlow)?.let { flow ->
            openBrowser?.invoke(flow.authorizationUrl)
            return
        }
        if (ui.value.busy) return
        if (api.hasSession) {
            refreshAccess()
            return
        }
        viewModelScope.launch {
            update { it.copy(busy = true, error = "") }
            try {
                val flow = api.startTelegram()
                // expiresIn is clamped to 1..600 seconds; for example, 900 gives a deadline 600
                // 000 ms from now.
                flow.deadline = System.currentTimeMillis() + flow.expiresIn.coerceIn(1, 600) * 1000L
                require(validFlow(flow))
                store.put("telegram", Gson().toJson(flow))
                // Polling starts before the browser opens, and pollTelegram sets busy, so busy is
                // cleared here only on failure.
                pollTelegram(flow)
                openBrowser?.invoke(flow.authorizationUrl)
            } catch (e: Exception) {
                update { it.copy(busy = false, error = errorMessage(e)) }
            }
        }
    }

    /**
     * The URL must parse as https with host oauth.telegram.org and no user info. Any exception,
     * such as a malformed URI, yields false.
     */
    private fun validFlow(flow: TelegramFlow): Boolean {
        return runCatching {
            val url = URI(flow.authorizationUrl)
            url.scheme == "https" && url.host == "oauth.telegram.org" && url.userInfo == null &&
                flow.flowId.isNotBlank() && flow.flowSecret.isNotBlank() &&
                flow.expiresIn > 0 && flow.deadline > System.currentTimeMillis()
        }.getOrDefault(false)
    }

    private fun pollTelegram(flow: TelegramFlow) {
        // Only one poll runs at a time; a second call while one is active does nothing.
        if (telegramJob?.isActive == true) return
        val generation = ++authGeneration
        update { it.copy(busy = true, telegram = flow) }
        telegramJob = viewModelScope.launch {
            try {
                while (true) {
                    if (!validFlow(flow)) {
                        update { it.copy(error = text(context, "error.telegram")) }
                        break
                    }
                    try {
                        val status = api.exchange(flow)
                        // If the job was cancelled during the request, this stops it before a
                        // session is saved.
                        ensureActive()
                        val session = status.session()
                        if (session != null) {
                            api.saveSession(session)
                            store.remove("telegram")
                            update { current -> current.copy(telegram = null, hasSession = true) }
                            loadAccess()
                            break
                        }
                        // Any status other than pending that carries no session throws and ends
                        // polling with an error.
                        require(status.status == "pending")
                    } catch (e: Exception) {
                        // Transient failures are retried unless a session appeared meanwhile. The
                        // wait is Retry-After clamped to 2..30 seconds, or 2 s by default, and the
                        // fixed 2 s below follows it, so Retry-After 5 waits 7 s in total.
                        if (!e.isTransient() || api.hasSession) throw e
                        val delayMs = (e as? MadHttpException)?.retryAfter?.let {
                            it.coerceIn(2, 30) * 1000L
                        } ?: 2000L
                        delay(delayMs)
                    }
                    delay(2000)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                update { it.copy(error = errorMessage(e)) }
            } finally {
                // Cleanup runs only if cancelTelegram or a newer poll has not advanced the
                // generation.
                if (authGeneration == generation) {
                    store.remove("telegram")
                    update { it.copy(busy = false, telegram = null, hasSession = api.hasSession) }
                    telegramJob = null
                }
            }
        }
    }

    fun cancelTelegram() {
        // The generation is bumped before cancelling so that the cancelled job's finally block
        // skips its cleanup and this method does it instead.
        authGeneration++
        telegramJob?.cancel()
        telegramJob = null
        store.remove("telegram")
        update { it.copy(error = "", busy = false, telegram = null) }
    }

    fun selectDevice(id: String) {
        val current = ui.value.access ?: return
        // Unknown device ids are ignored. The busy guard in work drops the call while other work
        // runs.
        if (current.devices.none { it.id == id }) return
        work {
            val fresh = api.access(id)
            require(fresh.user.id == current.user.id)
            applyAccess(fresh, id)
        }
    }

    /**
     * For an active subscription, servers are rebuilt from the routes; the previous active id is
     * kept if it is still present, otherwise the first sorted route is used. Access, the per-user
     * device and the config are then saved, and the new routes are pinged.
     */
    private fun applyAccess(access: MadAccess, deviceId: String) {
        if (!access.subscription.active) {
            clearRoutes()
            update { it.copy(access = access) }
            store.put("access", Gson().toJson(access))
            return
        }
        val routes = MadRoutes.parse(access.routes, ui.value.config.servers)
        if (routes.isEmpty()) throw IllegalArgumentException("No supported route")
        val active = routes.find { it.id == ui.value.config.activeServerID }
            ?: MadRoutes.sorted(routes).first()
        val current = ui.value.config.activeServer
        // Comparing the serialized tunnel config stops the VPN only when the active route really
        // changes.
        if (current != null && current.toGoConfigJSON() != active.toGoConfigJSON()) stopVpn()
        val config = ui.value.config.copy(
            servers = routes,
            activeServerID = active.id,
            routes = emptyList(),
        )
        store.put("access", Gson().toJson(access))
        prefs.edit().putString("device:${access.user.id}", deviceId).apply()
        saveConfig(config)
        update { it.copy(access = access, deviceId = deviceId, error = "") }
        checkRoutes()
    }

    private fun clearRoutes() {
        // The VPN is stopped only if there were routes to lose.
        if (ui.value.config.servers.isNotEmpty()) stopVpn()
        saveConfig(ui.value.config.copy(servers = emptyList(), routes = emptyList()))
    }

    private fun saveConfig(config: AppConfig) {
        // The config is written to disk before the state and widgets update, so both read the new
        // values.
        AppConfig.save(context, config)
        update { it.copy(config = config) }
        VpnWidgetProvider.updateAll(context)
    }

    fun chooseRoute(id: String) {
        // Ignored while the tunnel is changing state, for the current route, or for an id that is
        // not in the list.
        if (vpn.value == VpnState.CONNECTING || vpn.value == VpnState.DISCONNECTING ||
            ui.value.config.activeServerID == id || ui.value.config.servers.none { it.id == id }
        ) {
            return
        }
        val wasActive = vpn.value == VpnState.CONNECTED
        saveConfig(ui.value.config.copy(activeServerID = id))
        if (wasActive) {
            // Only a connected tunnel is reconnected; a stopped one just records the choice.
            startService("space.madvpn.mobile.RECONNECT")
        }
    }

    fun favorite(id: String) {
        val config = ui.value.config
        saveConfig(
            config.copy(
                servers = config.servers.map { if (it.id == id) it.copy(isFavorite = !it.isFavorite) else it },
            ),
        )
    }

    fun toggle() {
        // DISCONNECTING is left alone; CONNECTING is treated like CONNECTED and stopped.
        if (vpn.value == VpnState.CONNECTED || vpn.value == VpnState.CONNECTING) stopVpn()
        else if (vpn.value == VpnState.DISCONNECTED) connect()
    }

    fun connect() {
        val access = ui.value.access
        if (access?.subscription?.active != true || ui.value.config.activeServer == null) return
        // prepare returns null once the user has granted VPN permission. Otherwise the returned
        // intent must be shown by the screen, and permissionDenied reports a refusal.
        val intent = VpnService.prepare(context)
        if (intent == null) startService("space.madvpn.mobile.QUICK_CONNECT")
        else requestPermission?.invoke(intent)
    }

    fun permissionDenied() {
        update { it.copy(error = text(context, "android.error.permission")) }
    }

    fun stopVpn() {
        if (vpn.value != VpnState.DISCONNECTED) startService("space.madvpn.mobile.STOP")
    }

    private fun startService(action: String) {
        val intent = Intent(context, TurnVpnService::class.java).setAction(action)
        // Every action except stop starts the service in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && action != "space.madvpn.mobile.STOP") {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun logout() {
        if (ui.value.busy) return
        // A failed remote logout is ignored so that the local session is always cleared.
        work {
            stopVpn()
            try { api.logout() } catch (_: Exception) {}
            clearSession()
        }
    }

    /**
     * clearRoutes reads the current config and servers, so it must run before the state is reset
     * to a fresh MadUiState.
     */
    private fun clearSession() {
        cancelTelegram()
        clearRoutes()
        api.clearSession()
        store.remove("access")
        update { MadUiState(restoring = false) }
    }

    /**
     * Pings at most four servers at once. Each one first gets a cheap echo to its relay host and
     * then a full echo only if that succeeds; -1 marks a failure.
     */
    fun checkRoutes(chooseBest: Boolean = false) {
        if (ui.value.checking || ui.value.config.servers.isEmpty()) return
        val servers = ui.value.config.servers
        viewModelScope.launch {
            update { it.copy(checking = true, pings = emptyMap()) }
            val limiter = Semaphore(4)
            try {
                coroutineScope {
                servers.forEach { server ->
                    launch {
                        limiter.acquire()
                        try {
                            // Test the relay shell alone first, then the full route through it.
                            val control = server.control.removePrefix("https://").removePrefix("http://").trimEnd('/')
                            val path = control.substringAfter('/', "xh")
                            val host = control.substringBefore('/')
                            val firstEchoConfig = server.copy(token = "ping", tokens = listOf("ping"), control = host, path = '/' + path)
                            val first = measureEchoPing(firstEchoConfig).takeIf { it >= 0 }
                            val result = if (first == null) {
                                null
                            } else {
                                measureEchoPing(server)
                            }
                            update { it.copy(pings = it.pings + (server.id to (result ?: -1))) }
                        } finally {
                            limiter.release()
                        }
                    }
                }
                }
                val checkedAt = System.currentTimeMillis()
                update { it.copy(pingTime = checkedAt) }
                // The active route's result, or -1 if it has none, is saved with the time for the
                // widget.
                prefs.edit().putInt("ping", ui.value.pings[ui.value.config.activeServerID] ?: -1)
                    .putLong("ping_time", checkedAt)
                    .putString("ping_route", ui.value.config.activeServerID).apply()
                VpnWidgetProvider.updateAll(context)
                // Picks the lowest non-negative ping; chooseRoute may still ignore it, for example
                // while the tunnel is connecting.
                if (chooseBest) ui.value.pings.filterValues { it >= 0 }.minByOrNull { it.value }?.key?.let(::chooseRoute)
            } finally {
                // checking is cleared even when the scope is cancelled mid-check.
                update { it.copy(checking = false) }
            }
        }
    }

    fun diagnostics() {
        viewModelScope.launch {
            // The connected state is captured before the ping, so the report shows the state at
            // the moment the user asked.
            val connected = vpn.value == VpnState.CONNECTED
            val server = ui.value.config.activeServer
            // The echo runs on the IO dispatcher; a negative result or no active server is
            // reported as a failed route.
            val route = withContext(Dispatchers.IO) {
                server?.let { measureEchoPing(it).takeIf { ms -> ms >= 0 }?.toLong() }
            }
            update { it.copy(diagnostics = buildString {
                append("Mad Space 1.0.0").append('\n')
                append("Android ").append(Build.VERSION.RELEASE).append('\n')
                append("VPN: ").append(text(context, if (connected) "diagnostics.on" else "diagnostics.off")).append('\n')
                append(text(context, "diagnostics.route")).append(": ")
                    .append(text(context, if (route != null) "diagnostics.ok" else "diagnostics.failed"))
            }) }
        }
    }
}
