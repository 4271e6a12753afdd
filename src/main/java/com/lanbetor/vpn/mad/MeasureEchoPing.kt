package com.lanbetor.vpn.mad

import com.lanbetor.vpn.data.model.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import renleno.Renleno

/**
 * A route's latency in ms, probed by the core over TCP with the route's own tunnel config (its
 * relay's control host, path and token included). Negative when the route does not answer.
 */
internal suspend fun measureEchoPing(server: Server): Int = withContext(Dispatchers.IO) {
    try {
        Renleno.probeServer(server.toGoConfigJSON()).toInt()
    } catch (_: Exception) {
        -1
    }
}
