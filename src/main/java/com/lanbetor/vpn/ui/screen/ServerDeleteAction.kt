/*
 * When invoked with no arguments, passes the held server's id to the delete callback.
 */
package com.lanbetor.vpn.ui.screen

import com.lanbetor.vpn.data.model.Server

class ServerDeleteAction(
    private val onDeleteServer: (String) -> Unit,
    private val server: Server,
) : () -> Unit {
    override fun invoke() {
        onDeleteServer(server.id)
    }
}
