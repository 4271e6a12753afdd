/*
 * Renders one lazy-list row by index: it reads the server from items, flags it selected when its
 * id matches appConfig.activeServerID, and passes ServerListRow callbacks that call the given
 * handlers with that server.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.Server

/** Renders a single server row in the server list. */
class ServerListItemContent(
    private val items: List<Server>,
    private val appConfig: AppConfig,
    private val onServerSelect: (Server) -> Unit,
    private val onServerEdit: (Server) -> Unit,
    private val onDeleteServer: (Server) -> Unit,
    private val onToggleFavorite: (Server) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items.
        val server = items[index]
        // Each callback is remembered on its handler and server, so recompositions reuse the same
        // lambda until either changes.
        ServerListRow(
            server = server,
            isSelected = server.id == appConfig.activeServerID,
            onSelect = remember(onServerSelect, server) { { onServerSelect(server) } },
            onEdit = remember(onServerEdit, server) { { onServerEdit(server) } },
            onDelete = remember(onDeleteServer, server) { { onDeleteServer(server) } },
            onToggleFavorite = remember(onToggleFavorite, server) { { onToggleFavorite(server) } },
        )
    }
}
