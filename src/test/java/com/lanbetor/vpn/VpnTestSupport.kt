package com.lanbetor.vpn

import android.content.Intent
import android.os.Looper
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.service.TurnVpnService
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds (the service works on its own thread). */
internal fun await(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Delivers an intent the app sent to TurnVpnService, as the system would, and waits for its end state. */
internal fun runService(intent: Intent, until: VpnState): TurnVpnService {
    val before = stateBroadcasts(until)
    val service = Robolectric.buildService(TurnVpnService::class.java, intent).create().startCommand(0, 1).get()
    // Every command ends with a broadcast of its final state.
    await { runCatching { stateBroadcasts(until) > before }.getOrDefault(false) }
    assertEquals(until, TurnVpnService.state.value)
    return service
}

private fun stateBroadcasts(state: VpnState) = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
    .count { it.action == "space.madvpn.mobile.STATE_CHANGED" && it.getStringExtra("state") == state.name }

/** Leaves the process-wide tunnel stopped for the next test. */
internal fun stopVpn() {
    if (TurnVpnService.state.value != VpnState.DISCONNECTED) {
        runService(Intent(TurnVpnService.ACTION_STOP), VpnState.DISCONNECTED)
    }
}

/** A relay on 127.0.0.1 that accepts and echoes the first line back. */
internal fun echoServer(): ServerSocket = ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")).also { server ->
    thread(isDaemon = true) {
        while (!server.isClosed) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            thread(isDaemon = true) {
                socket.use { it.getOutputStream().write((it.getInputStream().bufferedReader().readLine() + "\n").toByteArray()) }
            }
        }
    }
}

/** A port where nobody answers. */
internal fun closedPort(): Int = ServerSocket(0).use { it.localPort }
