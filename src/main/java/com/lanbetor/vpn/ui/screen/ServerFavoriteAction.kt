/*
 * When invoked with no arguments, passes the held server's id to the favorite-toggle callback.
 */
package com.lanbetor.vpn.ui.screen

import com.lanbetor.vpn.data.model.Server

class ServerFavoriteAction(
    private val onToggleFavorite: (String) -> Unit,
    private val server: Server,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(server.id)
    }
}
