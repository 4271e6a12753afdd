/*
 * Shows the configured servers, grouped by subscription, with top-bar actions to scan a QR code,
 * paste from the clipboard or add a server by hand, plus a bottom status line. ServerListScreen
 * collects appConfig and statusMessage from the view model and splits the servers into
 * subscription groups and standalone ones. It then hands these groups, with view-model callbacks,
 * to ServerListContent. The smaller composables below build a server row, the test-all button, a
 * heading, the subscription link input and a trailing spacer.
 */
package com.lanbetor.vpn.ui.screen

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.DarkSurface
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.TextTertiary
import com.lanbetor.vpn.ui.theme.VpnGreen
import com.lanbetor.vpn.ui.theme.VpnPurple
import com.lanbetor.vpn.ui.theme.VpnRed
import com.lanbetor.vpn.viewmodel.VpnViewModel

/**
 * The server list with its import actions: a QR scan and text pasted from the clipboard both go to
 * importFromURI. Choosing a server makes it active and measures its latency.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerListScreen(
    viewModel: VpnViewModel,
    onBack: () -> Unit,
    onAddServer: () -> Unit,
    onEditServer: (String) -> Unit,
) {
    val context = LocalContext.current
    // Every appConfig emission recomposes the screen and recomputes the groupings passed to
    // ServerListContent.
    val appConfig by viewModel.appConfig.collectAsState()
    val statusMessage by viewModel.statusMessage.collectAsState()
    var scanning by remember { mutableStateOf(false) }

    // The launcher starts the scan once it enters composition; leaving it out ends the scan state.
    if (scanning) {
        // Both callbacks clear scanning, which takes the launcher out of composition; a scanned
        // result is imported through the same importFromURI path as pasted text.
        QRScannerLauncher(
            onResult = { scanning = false; viewModel.importFromURI(it) },
            onDismiss = { scanning = false },
        )
    }

    // In the content, a server sits under each subscription whose id equals its subscriptionID.
    // For example, subscriptions [a] with servers tagged a and b give one group holding the a
    // server, and the b server is listed as standalone.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Серверы", color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
                    }
                },
                actions = {
                    IconButton(onClick = { scanning = true }) {
                        Icon(Icons.Filled.QrCodeScanner, contentDescription = "Сканировать QR", tint = VpnPurple)
                    }
                    // Empty clipboard text does nothing.
                    IconButton(onClick = {
                        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val text = cm.primaryClip?.getItemAt(0)?.text?.toString()
                        if (!text.isNullOrBlank()) viewModel.importFromURI(text)
                    }) {
                        Icon(Icons.Filled.ContentPaste, contentDescription = "Вставить из буфера", tint = VpnPurple)
                    }
                    IconButton(onClick = onAddServer) {
                        Icon(Icons.Filled.Add, contentDescription = "Добавить сервер", tint = VpnPurple)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground),
            )
        },
        bottomBar = {
            if (statusMessage.isNotBlank()) {
                // Only a non-blank message is drawn; an empty or whitespace-only message leaves
                // the bottom bar with no content.
                Text(
                    statusMessage,
                    Modifier.fillMaxWidth().padding(16.dp),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        containerColor = DarkBackground,
    ) { padding ->
        // Servers of a subscription are listed under its header, the rest (their subscription
        // gone too, as in an imported config) on their own.
        ServerListContent(
            padding = padding,
            appConfig = appConfig,
            onTestAll = { viewModel.testAllServers() },
            standaloneServers = appConfig.servers.filter { s -> appConfig.subscriptions.none { it.id == s.subscriptionID } },
            onServerSelect = { id -> viewModel.setActiveServer(id); viewModel.testServerLatency(id) },
            onServerEdit = onEditServer,
            onDeleteServer = { viewModel.removeServer(it) },
            onToggleFavorite = { viewModel.toggleFavorite(it) },
            subscriptionGroups = appConfig.subscriptions.map { sub -> sub to appConfig.servers.filter { it.subscriptionID == sub.id } },
            onRefreshSubscription = { viewModel.refreshSubscription(it) },
            onRemoveSubscription = { viewModel.removeSubscription(it) },
            onAddServer = onAddServer,
            onAddSubscription = { viewModel.addSubscription(it) },
        )
    }
}

/** A server row of the list; it is marked when it is the server the app connects to. */
@Composable
internal fun ServerItem(
    server: Server,
    appConfig: AppConfig,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleFavorite: () -> Unit,
) = ServerListRow(server, server.id == appConfig.activeServer?.id, onSelect, onEdit, onDelete, onToggleFavorite)

/**
 * Card row for one server. A click anywhere on the card selects it, while the three trailing icon
 * buttons handle favorite, edit and delete on their own. isSelected adds a 2.dp purple border and
 * a leading check icon. A stored latency under 300 ms shows in green, so 299 is green and 300 is
 * red.
 */
@Composable
internal fun ServerListRow(
    server: Server,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = DarkSurface),
        border = if (isSelected) BorderStroke(2.dp, VpnPurple) else null,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isSelected) {
                Icon(Icons.Filled.CheckCircle, contentDescription = "Активный", Modifier.size(18.dp), tint = VpnPurple)
                Spacer(Modifier.width(8.dp))
            }
            // weight(1f) lets the name column take the width left after the fixed icon, latency
            // text and buttons, so a long name does not push the buttons off the row.
            Column(Modifier.weight(1f)) {
                // ifBlank covers empty and whitespace-only names; for example, a name of "  "
                // shows the address instead.
                Text(server.name.ifBlank { server.address }, color = TextPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Text("${server.proto.displayName} · ${server.address}", color = TextTertiary, style = MaterialTheme.typography.bodySmall)
            }
            // Latency stays hidden until a test has stored one.
            server.latencyMs?.let { ms ->
                Text("$ms мс", color = if (ms < 300) VpnGreen else VpnRed, style = MaterialTheme.typography.labelSmall)
            }
            IconButton(onClick = onToggleFavorite, Modifier.size(36.dp)) {
                // The icon and its description both follow isFavorite, so the description names
                // the action a tap performs.
                Icon(
                    if (server.isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = if (server.isFavorite) "Убрать из избранного" else "В избранное",
                    Modifier.size(18.dp),
                    tint = VpnPurple,
                )
            }
            IconButton(onClick = onEdit, Modifier.size(36.dp)) {
                Icon(Icons.Filled.Edit, contentDescription = "Изменить", Modifier.size(18.dp), tint = TextSecondary)
            }
            IconButton(onClick = onDelete, Modifier.size(36.dp)) {
                Icon(Icons.Filled.Delete, contentDescription = "Удалить", Modifier.size(18.dp), tint = VpnRed)
            }
        }
    }
}

@Composable
internal fun TestAllButton(onClick: () -> Unit) {
    // The icon and text set VpnPurple themselves instead of taking the outlined button's content
    // color.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Icon(Icons.Filled.Speed, null, Modifier.size(16.dp), tint = VpnPurple)
        Spacer(Modifier.width(8.dp))
        Text("Проверить все", color = VpnPurple)
    }
}

@Composable
internal fun ServerListHeader() {
    // A fixed heading with 16.dp above and 4.dp below.
    Text(
        "Серверы",
        Modifier.padding(top = 16.dp, bottom = 4.dp),
        color = TextSecondary,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Subscription link field; a blank link is ignored, and the field is cleared after adding. */
@Composable
internal fun AddSubscriptionRow(onAdd: (String) -> Unit) {
    // remember, not rememberSaveable: the typed link survives recomposition but not activity
    // recreation.
    var url by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Positional arguments fill VpnTextField's value, onValueChange, label and icon.
        VpnTextField(url, { url = it }, "Ссылка подписки (https://...)", Icons.Filled.Link)
        // The check and the trim work together: "  abc  " passes isNotBlank and is sent as "abc",
        // while "   " is ignored and stays in the field.
        Button(
            onClick = { if (url.isNotBlank()) { onAdd(url.trim()); url = "" } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Добавить подписку")
        }
    }
}

@Composable
internal fun ServerListFooter() {
    // Adds 24.dp of empty space after the last item.
    Spacer(Modifier.height(24.dp))
}
