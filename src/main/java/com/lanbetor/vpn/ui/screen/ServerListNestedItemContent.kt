/*
 * Draws one server row in a nested items block: the index picks a server from items, which is
 * selected when its id equals appConfig.activeServerID, and each action calls its handler with
 * that server.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.Server

/** Renders a single server row from a nested items block of the server list. */
class ServerListNestedItemContent(
    private val items: List<Server>,
    private val appConfig: AppConfig,
    private val onServerSelect: (Server) -> Unit,
    private val onServerEdit: (Server) -> Unit,
    private val onDeleteServer: (Server) -> Unit,
    private val onToggleFavorite: (Server) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or the lookup throws.
        val server = items[index]
        // Lambdas remembered on handler and server stay the same across recompositions until
        // either changes.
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
