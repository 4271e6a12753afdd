/*
 * Renders the server screen as one scrolling lazy list built from caller-supplied data and
 * callbacks, holding no state of its own. Items appear in a fixed order: an optional test-all
 * button, a header with the standalone servers, each non-empty subscription with its header row
 * and servers, an add-server prompt when no servers exist, then the add-subscription row and the
 * footer. Each server row passes its own id to the id-taking callbacks, so the caller decides what
 * select, edit, delete and favorite do.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.Subscription

@Composable
internal fun ServerListContent(
    padding: PaddingValues,
    appConfig: AppConfig,
    onTestAll: () -> Unit,
    standaloneServers: List<Server>,
    onServerSelect: (String) -> Unit,
    onServerEdit: (String) -> Unit,
    onDeleteServer: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    subscriptionGroups: List<Pair<Subscription, List<Server>>>,
    onRefreshSubscription: (String) -> Unit,
    onRemoveSubscription: (String) -> Unit,
    onAddServer: () -> Unit,
    onAddSubscription: (String) -> Unit,
) {
    // The outer padding from the caller is applied before the 16dp horizontal inset, so both add
    // up around the list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Test all servers button
        if (appConfig.servers.isNotEmpty()) {
            // Shown whenever the config holds any server, even if none appear in the standalone
            // list.
            item {
                TestAllButton(onClick = onTestAll)
            }
        }

        // Standalone servers
        if (standaloneServers.isNotEmpty()) {
            item {
                ServerListHeader()
            }
            // Server ids serve as item keys and must be unique across standalone and subscription
            // rows, because Compose rejects duplicate keys within one lazy list.
            items(standaloneServers, key = { it.id }) { server ->
                ServerItem(
                    server = server,
                    appConfig = appConfig,
                    onSelect = { onServerSelect(server.id) },
                    onEdit = { onServerEdit(server.id) },
                    onDelete = { onDeleteServer(server.id) },
                    onToggleFavorite = { onToggleFavorite(server.id) },
                )
            }
        }

        // Subscription groups
        subscriptionGroups.forEach { (subscription, servers) ->
            if (servers.isNotEmpty()) {
                // A subscription with an empty server list gets no header and no rows at all.
                item {
                    ServerListSubscriptionItem(
                        sub = subscription,
                        subServers = servers,
                        onRefreshSubscription = onRefreshSubscription,
                        onRemoveSubscription = onRemoveSubscription,
                    )
                }
                items(servers, key = { it.id }) { server ->
                    ServerItem(
                        server = server,
                        appConfig = appConfig,
                        onSelect = { onServerSelect(server.id) },
                        onEdit = { onServerEdit(server.id) },
                        onDelete = { onDeleteServer(server.id) },
                        onToggleFavorite = { onToggleFavorite(server.id) },
                    )
                }
            }
        }

        // This checks the config's full server list, so the prompt only appears when there are no
        // servers at all.
        if (appConfig.servers.isEmpty()) {
            item {
                // Builds an AddServerItem around the callback and calls its invoke inside this
                // item's scope.
                with(AddServerItem(onAddServer)) { invoke() }
            }
        }

        // The add-subscription row and the footer are always added, whatever the server state.
        item {
            AddSubscriptionRow(onAdd = onAddSubscription)
        }

        item {
            ServerListFooter()
        }
    }
}
