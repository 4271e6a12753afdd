/*
 * Draws the home screen from MadUiState and the VPN state passed in. It has no state of its own
 * beyond the timer clock and the route list's expanded flag. MadHome lays out the header, the
 * toggle card, errors, the device row and then MadHomeRoutes. ConnectedTimer ticks inside the card
 * while the VPN is connected. Every change the user makes is forwarded through MadActions,
 * openSettings or openDevices.
 */
package com.lanbetor.vpn.mad

import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.VpnState
import kotlinx.coroutines.delay

/** Routes shown before "show all". */
private const val COLLAPSED_ROUTES = 3

/**
 * Used both for error messages and for routes whose check failed.
 */
private val errorRed = Color(0xFFE5484D)

/**
 * Home: the VPN toggle with its state, timer and traffic, the errors, the device row and the
 * route list with its checks. Every change goes through actions.
 */
@Composable
internal fun MadHome(
    ui: MadUiState,
    state: VpnState,
    vpnError: String?,
    since: Long,
    traffic: Pair<Long, Long>,
    actions: MadActions,
    openSettings: () -> Unit,
    openDevices: () -> Unit,
) {
    // Nothing at all is drawn until the account's access is loaded.
    val access = ui.access ?: return
    val active = access.subscription.active
    val device = access.devices.find { it.id == ui.deviceId }
    // CONNECTING counts as on, so a tap cancels a connection in progress. During DISCONNECTING, on
    // is false and canToggle is false too, since state is not DISCONNECTED.
    val on = state == VpnState.CONNECTED || state == VpnState.CONNECTING
    // Connecting needs an active subscription and a route; stopping is always allowed.
    val canToggle = on || (state == VpnState.DISCONNECTED && active && ui.config.activeServer != null)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.mad_mark), null, Modifier.size(36.dp))
            Text(
                t("home.secure"),
                modifier = Modifier.padding(start = 12.dp).weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = MadPalette.ink,
            )
            IconButton(onClick = openSettings) {
                Icon(Icons.Default.Settings, contentDescription = t("settings.title"), tint = MadPalette.ink)
            }
        }
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(28.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Chosen in priority order: VPN state first, then subscription, then device. Example:
            // DISCONNECTED with an inactive subscription and no device shows the subscription
            // detail.
            val (title, detail) = when {
                state == VpnState.CONNECTED -> "home.protected" to "home.connected.detail"
                state == VpnState.CONNECTING -> "home.connecting" to "home.connecting.detail"
                state == VpnState.DISCONNECTING -> "home.disconnecting" to "home.disconnecting.detail"
                !active -> "home.tap" to "home.subscription.detail"
                device == null -> "home.tap" to "home.device.detail"
                else -> "home.tap" to "home.tap.detail"
            }
            // Used only as the toggle's accessibility description; the circle itself shows an
            // icon.
            val toggleLabel = t(if (on) "vpn.disconnect" else "vpn.connect")
            // The testTag lets UI tests find the toggle. The click goes straight to actions.toggle
            // and is disabled whenever canToggle is false.
            Box(
                Modifier.size(132.dp)
                    .background(if (on) MadPalette.violet else MadPalette.deep.copy(alpha = 0.08f), CircleShape)
                    .clickable(enabled = canToggle, onClick = actions.toggle)
                    .semantics { contentDescription = toggleLabel; testTag = "vpn-toggle" },
                contentAlignment = Alignment.Center,
            ) {
                // The icon is white while on, violet when a tap would connect, and muted when the
                // toggle is disabled.
                Icon(
                    Icons.Default.PowerSettingsNew,
                    contentDescription = null,
                    modifier = Modifier.size(56.dp),
                    tint = if (on) Color.White else if (canToggle) MadPalette.violet else MadPalette.muted,
                )
            }
            Text(t(title), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = MadPalette.ink)
            Text(t(detail), color = MadPalette.muted)
            // Reads "on" only when CONNECTED; a connection still in progress is reported as off.
            Text(
                "${t("vpn.state")}: ${t(if (state == VpnState.CONNECTED) "vpn.on" else "vpn.off")}",
                fontSize = 12.sp,
                color = if (state == VpnState.CONNECTED) MadPalette.green else MadPalette.muted,
            )
            if (state == VpnState.CONNECTING) Text(t("status.starting"), fontSize = 12.sp, color = MadPalette.muted)
            // A since of 0 or less means no start time is known, so the timer and traffic are
            // hidden.
            if (state == VpnState.CONNECTED && since > 0) {
                ConnectedTimer(since)
                val context = LocalContext.current
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    // traffic.first is shown as upload and traffic.second as download, both
                    // formatted from bytes for the current locale.
                    Text("${t("traffic.up")} ${Formatter.formatShortFileSize(context, traffic.first)}", fontSize = 13.sp, color = MadPalette.muted)
                    Text("${t("traffic.down")} ${Formatter.formatShortFileSize(context, traffic.second)}", fontSize = 13.sp, color = MadPalette.muted)
                }
            }
        }
        // The tunnel's error and the account's (permission, routes, network) are shown apart.
        listOfNotNull(vpnError?.takeIf { it.isNotBlank() }, ui.error.takeIf { it.isNotBlank() }).distinct().forEach {
            Text(it, color = errorRed, fontSize = 14.sp)
        }
        // Opens the picker only with an active subscription, at least one device and no work in
        // progress.
        Row(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(24.dp))
                .clickable(enabled = active && access.devices.isNotEmpty() && !ui.busy, onClick = openDevices)
                .padding(17.dp)
                .semantics { testTag = "home-device" },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Default.PhoneIphone, contentDescription = null, tint = MadPalette.violet)
            Column(Modifier.padding(start = 13.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // With no device chosen, the row prompts to choose one. A chosen device without a
                // label shows the generic "selected" text.
                Text(
                    device?.label?.takeIf { it.isNotBlank() } ?: t(if (device == null) "device.choose" else "device.selected"),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (device == null) Text(t("home.device.detail"), color = MadPalette.muted, fontSize = 12.sp)
            }
            Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = MadPalette.muted)
        }
        MadHomeRoutes(ui, active, state, actions)
        Text(t("home.footer"), color = MadPalette.muted, fontSize = 12.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
    }
}

/** Time since connecting, as HH:MM:SS, ticking every second. */
@Composable
private fun ConnectedTimer(since: Long) {
    // Starts at the current time, so the first frame shows a correct value before the loop runs.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed by since: a new start time restarts the loop, and the loop is cancelled when the timer
    // leaves composition.
    LaunchedEffect(since) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Clamped so that a clock reading earlier than since shows 00:00:00. Example: 3725 s formats
    // as 01:02:05.
    val seconds = ((now - since) / 1000).coerceAtLeast(0)
    Text(
        "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60),
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        color = MadPalette.ink,
    )
}

/** The route list: check, best, choose and favourite; collapsed to a few until "show all". */
@Composable
private fun MadHomeRoutes(ui: MadUiState, active: Boolean, state: VpnState, actions: MadActions) {
    // Sorting is left to MadRoutes; this list drives both the row order and the collapse count.
    val routes = MadRoutes.sorted(ui.config.servers)
    // rememberSaveable keeps the expanded choice across recreation, unlike the root's sheet state.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Only the first locale's language decides whether route titles are shown in Russian.
    val isRu = LocalConfiguration.current.locales[0].language == "ru"
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(24.dp)).padding(vertical = 12.dp),
    ) {
        Row(Modifier.padding(horizontal = 17.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(t("routes.title"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = MadPalette.ink)
                Text(t("routes.choose"), fontSize = 12.sp, color = MadPalette.muted)
            }
            if (routes.isNotEmpty()) {
                // Passes false here; the "best" button below passes true. Both are disabled while
                // a check runs.
                TextButton(onClick = { actions.check(false) }, enabled = !ui.checking) {
                    Text(t(if (ui.checking) "routes.checking" else "routes.check"))
                }
            }
        }
        if (routes.isEmpty()) {
            Text(t("routes.empty"), Modifier.padding(horizontal = 17.dp, vertical = 8.dp), fontWeight = FontWeight.SemiBold)
            Text(
                t(if (active) "routes.empty.active" else "routes.empty.inactive"),
                Modifier.padding(horizontal = 17.dp),
                color = MadPalette.muted,
                fontSize = 13.sp,
            )
            // Stops drawing the card here, so the check, expand and note rows are skipped when
            // there are no routes.
            return@Column
        }
        // Every route was checked and none answered.
        if (!ui.checking && ui.pings.size == routes.size && ui.pings.values.none { it >= 0 }) {
            Text(t("routes.none.available"), Modifier.padding(horizontal = 17.dp), color = errorRed, fontSize = 13.sp)
        }
        // Null when no route is active, in which case no row gets a check mark.
        val activeId = ui.config.activeServer?.id
        (if (expanded) routes else routes.take(COLLAPSED_ROUTES)).forEach { server ->
            val ping = ui.pings[server.id]
            // Choosing a route is blocked only while connecting or disconnecting; it is allowed
            // while connected, as the switch note below says.
            Row(
                Modifier.fillMaxWidth()
                    .clickable(enabled = state != VpnState.CONNECTING && state != VpnState.DISCONNECTING) { actions.route(server.id) }
                    .padding(horizontal = 17.dp, vertical = 10.dp)
                    .semantics { testTag = "route-" + server.id },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Falls back to a globe when MadRoutes finds no flag for the name.
                Text(MadRoutes.flag(server.name) ?: "🌐", fontSize = 22.sp)
                Column(Modifier.padding(start = 12.dp).weight(1f)) {
                    Text(MadRoutes.title(server.name, isRu), fontSize = 16.sp, color = MadPalette.ink)
                    // A null ping means not measured yet, a value of 0 or more is the latency, and
                    // a negative value means the route did not answer. Example: 42 shows a
                    // latency, and -1 shows "unavailable" in red.
                    Text(
                        when {
                            ping != null && ping >= 0 -> t("routes.tcp.latency", ping)
                            ping != null -> t("routes.tcp.unavailable")
                            ui.checking -> t("routes.tcp.checking")
                            else -> t("routes.tcp.waiting")
                        },
                        fontSize = 12.sp,
                        color = if (ping != null && ping < 0) errorRed else MadPalette.muted,
                    )
                }
                if (server.id == activeId) {
                    Icon(Icons.Default.Check, contentDescription = t("routes.selected"), tint = MadPalette.violet)
                }
                // The star is a separate button, so it toggles the favourite without choosing the
                // route.
                IconButton(onClick = { actions.favorite(server.id) }) {
                    Icon(
                        if (server.isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                        contentDescription = t(if (server.isFavorite) "routes.unfavorite" else "routes.favorite"),
                        tint = if (server.isFavorite) MadPalette.violet else MadPalette.muted,
                    )
                }
            }
        }
        Row(Modifier.padding(horizontal = 7.dp)) {
            // The expand toggle appears only when there are more than COLLAPSED_ROUTES routes, for
            // example 4 or more.
            if (routes.size > COLLAPSED_ROUTES) {
                TextButton(onClick = { expanded = !expanded }) {
                    Text(t(if (expanded) "routes.collapse" else "routes.show.all"))
                }
            }
            TextButton(onClick = { actions.check(true) }, enabled = !ui.checking) { Text(t("routes.best")) }
        }
        // Shown only while connected, when picking a route switches a live connection.
        if (state == VpnState.CONNECTED) {
            Text(t("routes.switch.note"), Modifier.padding(horizontal = 17.dp), color = MadPalette.muted, fontSize = 12.sp)
        }
        // Always shown under the list, whatever the VPN state.
        Text(t("android.tcp.note"), Modifier.padding(horizontal = 17.dp), color = MadPalette.muted, fontSize = 12.sp)
    }
}
