package com.lanbetor.vpn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.IpPrefix
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import com.lanbetor.vpn.MainActivity
import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.VpnStateStore
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.mad.text
import com.lanbetor.vpn.receiver.VpnShortcuts
import com.lanbetor.vpn.widget.VpnWidgetProvider
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import renleno.Renleno

/**
 * VPN-сервис: поднимает TUN-интерфейс и запускает в нём ядро Renleno
 * (WireGuard/TURN или sing-box), сообщает состояние приложению, виджетам и ярлыкам.
 */
class TurnVpnService : VpnService() {

    /** What the tunnel is built from: the START extras, or the active server for quick connect. */
    private class Tunnel(
        val configJson: String,
        val excluded: List<String>,
        val address: String,
        val dns: String,
        val mtu: Int,
        val perAppEnabled: Boolean,
        val perAppBypass: Boolean,
        val perAppList: List<String>,
    )

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tunnel = when (intent?.action) {
            ACTION_START -> Tunnel(
                intent.getStringExtra("config_json") ?: "{}",
                intent.getStringArrayExtra("turn_ips").orEmpty().toList() +
                    intent.getStringArrayExtra("api_ips").orEmpty(),
                intent.getStringExtra("wg_address") ?: "10.7.0.2/32",
                intent.getStringExtra("dns") ?: "1.1.1.1",
                intent.getIntExtra("mtu", 1280),
                intent.getBooleanExtra("per_app_enabled", false),
                intent.getBooleanExtra("per_app_bypass", true),
                intent.getStringArrayExtra("per_app_list").orEmpty().toList(),
            )
            ACTION_STOP -> null
            // Quick connect (widget, shortcut, the mad home) and reconnect (route changed) use the
            // active server; per-app settings come from VpnConfig.
            else -> {
                val legacy = VpnConfig.load(this)
                AppConfig.load(this).activeServer?.let { server ->
                    Tunnel(
                        server.toGoConfigJSON(), emptyList(), server.wgAddress, server.wgDNS, server.mtu,
                        legacy.perAppEnabled, legacy.perAppBypass, legacy.perAppList,
                    )
                }
            }
        }
        // Every start is in the foreground at once, as startForegroundService requires.
        if (intent?.action != ACTION_STOP) startForeground(NOTIFICATION_ID, notification(VpnState.CONNECTING))
        if (tunnel == null) {
            // A quick connect without any server ends with the route error.
            val error = if (intent?.action == ACTION_STOP) null else text(this, "error.no.route")
            worker.launch { disconnect(error) }
            return START_NOT_STICKY
        }
        setState(VpnState.CONNECTING, null)
        worker.launch { connect(tunnel) }
        return START_NOT_STICKY
    }

    /** The system took the VPN away, e.g. another VPN app started. */
    override fun onRevoke() {
        worker.launch { disconnect(null) }
    }

    private suspend fun connect(tunnel: Tunnel) {
        // A running tunnel (reconnect, a new START) is replaced.
        stopCore()
        try {
            val builder = Builder().setSession(getString(R.string.app_name)).setMtu(tunnel.mtu)
            tunnel.address.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                val ip = it.substringBefore('/')
                builder.addAddress(ip, it.substringAfter('/', if (ip.contains(':')) "128" else "32").toInt())
            }
            tunnel.dns.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { builder.addDnsServer(it) }
            builder.addRoute("0.0.0.0", 0)
            if (tunnel.address.contains(':')) builder.addRoute("::", 0)
            // TURN and API addresses reach the core's relay past the tunnel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                tunnel.excluded.forEach {
                    val ip = InetAddress.getByName(it)
                    builder.excludeRoute(IpPrefix(ip, if (ip is Inet4Address) 32 else 128))
                }
            }
            // Only the listed apps use the tunnel, or the listed apps bypass it. This app always
            // stays outside, so the core's own connections do not loop through the tunnel.
            val apps = if (tunnel.perAppEnabled) tunnel.perAppList else emptyList()
            if (tunnel.perAppEnabled && !tunnel.perAppBypass && apps.isNotEmpty()) {
                apps.forEach { runCatching { builder.addAllowedApplication(it) } }
            } else {
                (apps + packageName).forEach { runCatching { builder.addDisallowedApplication(it) } }
            }
            // establish() gives null when the VPN permission is missing or was revoked.
            val fd = builder.establish() ?: throw SecurityException(text(this, "android.error.permission"))
            tun = fd
            // No protocol is the legacy TURN relay config; the WireGuard family goes to the
            // WireGuard engine and every proxy protocol to sing-box.
            when (JSONObject(tunnel.configJson).optString("protocol")) {
                "" -> Renleno.startVPN(fd.fd, tunnel.configJson)
                "wireguard", "amneziawg" -> Renleno.startVPNWithConfig(fd.fd, tunnel.configJson)
                else -> {
                    Renleno.startSingBox(fd.fd, tunnel.configJson)
                    singBox = true
                }
            }
            _connectedSince.value = System.currentTimeMillis()
            withContext(Dispatchers.Main) { setState(VpnState.CONNECTED, null) }
            countTraffic()
        } catch (e: Exception) {
            Log.w(TAG, "VPN start failed", e)
            disconnect((e as? SecurityException)?.message ?: text(this, "android.error.connect"))
        }
    }

    /** Stops the core and closes the interface; the state ends DISCONNECTED with the error if any. */
    private suspend fun disconnect(error: String?) {
        withContext(Dispatchers.Main) { if (_state.value != VpnState.DISCONNECTED) setState(VpnState.DISCONNECTING, null) }
        stopCore()
        withContext(Dispatchers.Main) {
            setState(VpnState.DISCONNECTED, error)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun stopCore() {
        trafficJob?.cancel()
        if (tun == null) return
        runCatching { if (singBox) Renleno.stopSingBox() else Renleno.stopVPN() }
        runCatching { tun?.close() }
        tun = null
        singBox = false
        _connectedSince.value = 0L
        _traffic.value = 0L to 0L
    }

    /** Up and down bytes of this app's uid since connecting: the core's tunnel traffic. */
    private fun countTraffic() {
        val uid = Process.myUid()
        val tx = TrafficStats.getUidTxBytes(uid)
        val rx = TrafficStats.getUidRxBytes(uid)
        trafficJob = worker.launch {
            while (isActive) {
                delay(1000)
                _traffic.value = (TrafficStats.getUidTxBytes(uid) - tx).coerceAtLeast(0) to
                    (TrafficStats.getUidRxBytes(uid) - rx).coerceAtLeast(0)
            }
        }
    }

    /** On the main thread, like every call into the service and its app. */
    private fun setState(state: VpnState, error: String?) {
        _state.value = state
        _error.value = error
        VpnStateStore.set(this, state)
        sendBroadcast(
            Intent(ACTION_STATE_CHANGED).setPackage(packageName)
                .putExtra("state", state.name)
                .putExtra("error", error),
        )
        if (state != VpnState.DISCONNECTED) {
            getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification(state))
        }
        VpnWidgetProvider.updateAll(this)
        VpnShortcuts.update(this)
    }

    private fun notification(state: VpnState): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, text(this, "android.notification"), NotificationManager.IMPORTANCE_LOW),
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val title = when (state) {
            VpnState.CONNECTED -> "vpn.on"
            VpnState.CONNECTING -> "home.connecting"
            VpnState.DISCONNECTING -> "home.disconnecting"
            VpnState.DISCONNECTED -> "vpn.off"
        }
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(if (state == VpnState.CONNECTED) R.drawable.ic_shortcut_on else R.drawable.ic_shortcut_off)
            .setContentTitle(text(this, title))
            .setContentText(AppConfig.load(this).activeServer?.name.orEmpty())
            .setContentIntent(open)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "TurnVpnService"
        private const val CHANNEL_ID = "vpn"
        private const val NOTIFICATION_ID = 1
        const val ACTION_START = "space.madvpn.mobile.START"
        const val ACTION_QUICK_CONNECT = "space.madvpn.mobile.QUICK_CONNECT"
        const val ACTION_RECONNECT = "space.madvpn.mobile.RECONNECT"
        const val ACTION_STOP = "space.madvpn.mobile.STOP"
        const val ACTION_STATE_CHANGED = "space.madvpn.mobile.STATE_CHANGED"

        // The core and its interface are one per process, so their state lives here and every
        // start and stop runs in order on one thread; state changes are reported on the main one.
        private val worker = CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
        private var tun: ParcelFileDescriptor? = null
        private var singBox = false
        private var trafficJob: Job? = null

        private val _state = MutableStateFlow(VpnState.DISCONNECTED)
        val state: StateFlow<VpnState> = _state.asStateFlow()
        private val _error = MutableStateFlow<String?>(null)
        val error: StateFlow<String?> = _error.asStateFlow()
        /** Wall-clock ms of connecting, 0 while not connected. */
        private val _connectedSince = MutableStateFlow(0L)
        val connectedSince: StateFlow<Long> = _connectedSince.asStateFlow()
        /** Bytes up and down since connecting. */
        private val _traffic = MutableStateFlow(0L to 0L)
        val traffic: StateFlow<Pair<Long, Long>> = _traffic.asStateFlow()
    }
}
