/*
 * When invoked with no arguments, passes the held server's id to the select callback.
 */
package com.lanbetor.vpn.ui.screen

import com.lanbetor.vpn.data.model.Server

class ServerSelectAction(
    private val onServerSelect: (String) -> Unit,
    private val server: Server,
) : () -> Unit {
    override fun invoke() {
        onServerSelect(server.id)
    }
}
