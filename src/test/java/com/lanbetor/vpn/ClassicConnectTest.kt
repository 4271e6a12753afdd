/*
 * Drives ClassicActivity through Robolectric and Compose tests the way a user taps it, checking
 * the intents sent to TurnVpnService and the status text the UI shows. launch stores the configs
 * and opens a fresh activity. The test stands in for the service: nextService pops the START or
 * STOP intent it was sent, and broadcast sends back the state it would report. waitFor advances
 * the main looper's clock so delayed retries and timeouts run. Calls must follow the flow under
 * test, because each nextService consumes one intent and each state broadcast moves the view model
 * on.
 */
package com.lanbetor.vpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanbetor.vpn.data.TurnSource as LegacySource
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.Socks5Config
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TurnOverlayConfig
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.data.model.VLESSConfig
import com.lanbetor.vpn.data.model.WireGuardConfig
import com.lanbetor.vpn.service.TurnVpnService
import com.lanbetor.vpn.viewmodel.VpnViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService
import renleno.Renleno
import java.time.Duration

/**
 * ViewModelProvider's AndroidViewModelFactory keeps the first Application in a static, so without
 * this a later test's view model would read the files of the first test's application.
 */
internal fun resetViewModelFactory() {
    // getDeclaredField reads the private static field; set(null, null) passes a null receiver
    // because the field is static, and writes null as its value.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** Home screen of the classic host: connect paths of VpnViewModel, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
class ClassicConnectTest {

    /**
     * The empty rule launches no activity itself, so each test opens ClassicActivity through
     * launch and ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<ClassicActivity>? = null

    /**
     * The WireGuard server shared by most tests; its key, address, DNS and MTU are read back from
     * the START intent in the first test.
     */
    private val wg = Server(
        name = "Дом", address = "203.0.113.7:51820", proto = ProxyProtocol.WIREGUARD,
        wireGuardConfig = WireGuardConfig(privateKey = "cHJpdg==", publicKey = "cHVi", wgAddress = "10.7.0.9/32", dns = "9.9.9.9", mtu = 1380),
    )

    @Before fun freshFactory() = resetViewModelFactory()

    @After fun close() { scenario?.close() }

    /**
     * activeServerID is the first server's id, or null for an empty list. A null prepare result
     * makes VPN consent count as already granted, while an Intent makes the app show the consent
     * screen first.
     */
    private fun launch(servers: List<Server>, legacy: VpnConfig = VpnConfig(), granted: Boolean = true) {
        AppConfig.save(app, AppConfig(servers = servers, activeServerID = servers.firstOrNull()?.id))
        VpnConfig.save(app, legacy)
        ShadowVpnService.setPrepareResult(if (granted) null else Intent("android.net.vpn.PREPARE"))
        scenario?.close()
        scenario = ActivityScenario.launch(ClassicActivity::class.java)
        compose.waitForIdle()
    }

    /** Runs the main looper (and its delayed messages) until [cond] holds. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // A wall-clock limit of 20 s, so a condition that never holds fails the test instead of
        // hanging it.
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Moves the looper's clock 250 ms per round so posted delayed work, such as retry
            // pauses, runs; the short sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
        }
        compose.waitForIdle()
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing, so this can be polled, unlike
     * assertExists.
     */
    private fun shown(text: String): Boolean =
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun nextService(): Intent {
        // peek leaves the intent queued and nextStartedService removes it, so each call consumes
        // exactly one START or STOP in the order they were sent.
        waitFor("a started service") { shadowOf(app).peekNextStartedService() != null }
        return shadowOf(app).nextStartedService
    }

    private fun broadcast(state: String, error: String? = null) {
        // setPackage keeps the broadcast inside the app; idle() then runs the receiver before the
        // UI is checked.
        app.sendBroadcast(Intent("space.madvpn.mobile.STATE_CHANGED").setPackage(app.packageName)
            .putExtra("state", state).apply { if (error != null) putExtra("error", error) })
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun json(s: String?): Map<String, Any?> = Gson().fromJson(s, Map::class.java) as Map<String, Any?>

    @Test
    fun wireGuardConnectsAfterPermissionFollowsServiceAndDisconnects() {
        launch(listOf(wg), granted = false)
        compose.onNodeWithText("Подключить VPN").performClick()

        // The system consent screen is shown first; the user allows it.
        lateinit var activity: ClassicActivity
        scenario!!.onActivity { activity = it }
        // The consent screen is started for a result, so its intent is read from the activity's
        // shadow.
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("VPN consent requested", prompt)
        assertNull(shadowOf(app).peekNextStartedService())
        // Granted from now on, so a prepare check made after the result also passes.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null)

        val start = nextService()
        assertEquals("space.madvpn.mobile.START", start.action)
        assertEquals(TurnVpnService::class.java.name, start.component?.className)
        val cfg = json(start.getStringExtra("config_json"))
        assertEquals("wireguard", cfg["protocol"])
        assertEquals("203.0.113.7:51820", cfg["address"])
        assertEquals("cHJpdg==", (cfg["wireguard"] as Map<*, *>)["privateKey"])
        assertEquals("10.7.0.9/32", start.getStringExtra("wg_address"))
        assertEquals("9.9.9.9", start.getStringExtra("dns"))
        assertEquals(1380, start.getIntExtra("mtu", 0))
        assertTrue(shown("Подключаемся…"))

        broadcast("CONNECTED")
        compose.onNodeWithText("VPN подключён").assertExists()
        compose.onNodeWithText("Соединение защищено", substring = true).assertExists()

        // Tapping again stops the service; its DISCONNECTED broadcast brings the idle card back.
        compose.onNodeWithText("VPN подключён").performClick()
        compose.waitForIdle()
        assertEquals("space.madvpn.mobile.STOP", nextService().action)
        broadcast("DISCONNECTED")
        compose.onNodeWithText("Подключить VPN").assertExists()
        // Five seconds of looper time for any reconnect timer to fire; nothing may be started
        // after a user's own disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull("no reconnect after a user disconnect", shadowOf(app).peekNextStartedService())
    }

    @Test
    fun unexpectedDropReconnects() {
        launch(listOf(wg))
        compose.onNodeWithText("Подключить VPN").performClick()
        nextService()
        broadcast("CONNECTED")
        // Wi-Fi and mobile data are both up; losing one leaves the other.
        val networks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val (wifi, mobile) = listOf(ShadowNetwork.newInstance(101), ShadowNetwork.newInstance(102))
        // Both networks become available and Wi-Fi is lost, so mobile is still up and a drop
        // retries at once.
        networks.forEach { it.onAvailable(wifi); it.onAvailable(mobile); it.onLost(wifi) }

        broadcast("DISCONNECTED", error = "туннель упал")
        compose.onNodeWithText("Переподключение (1/10)", substring = true).assertExists()
        assertEquals("space.madvpn.mobile.START", nextService().action)

        // The attempt fails too: the next one follows.
        broadcast("DISCONNECTED", error = "туннель упал")
        compose.onNodeWithText("Переподключение (2/10)", substring = true).assertExists()
        assertEquals("space.madvpn.mobile.START", nextService().action)

        // With no network left the attempt waits, and goes on once a network is back.
        networks.forEach { it.onLost(mobile) }
        broadcast("DISCONNECTED", error = "туннель упал")
        waitFor("the wait for a network") { shown("Ожидание сети...") }
        // While waiting for a network, no START is sent.
        assertNull(shadowOf(app).peekNextStartedService())
        networks.forEach { it.onAvailable(mobile) }
        // The shown counter is 4, not 3, so the drop that had to wait for a network counted as an
        // attempt.
        compose.onNodeWithText("Переподключение (4/10)", substring = true).assertExists()
        assertEquals("space.madvpn.mobile.START", nextService().action)
    }

    @Test
    fun multiServerRefusalsShowAsStatus() {
        // Each refusal relaunches with a single server and expects the error text, the idle button
        // and no service started.
        fun refused(server: Server, message: String) {
            launch(listOf(server))
            compose.onNodeWithText("Подключить VPN").performClick()
            waitFor(message) { shown("Ошибка: $message") }
            compose.onNodeWithText("Подключить VPN").assertExists()
            assertNull(shadowOf(app).peekNextStartedService())
        }
        refused(
            Server(name = "s5", address = "198.51.100.2:1080", proto = ProxyProtocol.SOCKS5, socks5Config = Socks5Config(username = "u")),
            "Этот тип маршрута пока не поддерживается",
        )
        refused(
            Server(name = "grpc", address = "198.51.100.3:443", proto = ProxyProtocol.VLESS,
                vlessConfig = VLESSConfig(uuid = "u", transport = ProxyTransport.GRPC)),
            "Этот транспорт пока не поддерживается. Выберите TCP или WebSocket",
        )
        refused(
            Server(name = "reality", address = "198.51.100.4:443", proto = ProxyProtocol.VLESS,
                vlessConfig = VLESSConfig(uuid = "u", tls = TLSMode.REALITY, flow = "xtls-rprx-vision")),
            "Reality с Vision пока не поддерживается. Выберите маршрут без flow",
        )
        refused(
            wg.copy(turnOverlay = TurnOverlayConfig(source = TurnSource.MAX, maxToken = "t", maxTargetUserID = "7")),
            "MAX-маршрут доступен только в лабораторной сборке",
        )
    }

    @Test
    fun turnOverlayIsResolvedIntoTheConfigOrFailsAfterRetries() {
        val link = "https://vk.com/call/join/abcDEF123"
        // The expected credentials come from calling the same resolver directly, so the test
        // compares fields without hard-coding them.
        val expected = json(Renleno.resolveConfig(link))
        launch(listOf(wg.copy(turnOverlay = TurnOverlayConfig(source = TurnSource.VK, vkLink = link, numConns = 8))))
        // A disconnect while the credentials are resolved: the stop is the last word, no tunnel.
        scenario!!.onActivity { ViewModelProvider(it)[VpnViewModel::class.java].apply { connect(); disconnect() } }
        assertEquals("space.madvpn.mobile.STOP", nextService().action)
        // About 2 s of looper time plus real sleeps lets the resolution finish; a START arriving
        // now would mean the disconnect was overridden.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertNull(shadowOf(app).peekNextStartedService())
        // Reports the stop so the UI returns to idle before the next tap.
        broadcast("DISCONNECTED")

        compose.onNodeWithText("Подключить VPN").performClick()
        val start = nextService()
        val cfg = json(start.getStringExtra("config_json"))
        assertEquals(expected["turnUser"], cfg["turnUser"])
        assertEquals(expected["turnPass"], cfg["turnPass"])
        assertEquals(expected["turnAddr"], cfg["turnAddr"])
        assertEquals(link, cfg["vkLink"])
        assertEquals(8.0, cfg["numConns"])
        // turn_ips travels as a String array extra, so it is turned into a list to compare with
        // the Gson list.
        assertEquals(expected["turnIPs"], start.getStringArrayExtra("turn_ips")!!.toList())

        // A link the credential service rejects: five attempts, then the error, no tunnel.
        launch(listOf(wg.copy(turnOverlay = TurnOverlayConfig(source = TurnSource.VK, vkLink = "not a link"))))
        val tapped = SystemClock.uptimeMillis()
        compose.onNodeWithText("Подключить VPN").performClick()
        waitFor("the TURN error") { shown("Ошибка:") }
        // Five attempts have four gaps, 4 × 1 500 = 6 000 ms of uptime. Under Robolectric uptime
        // advances with the looper idling done in waitFor.
        assertTrue("four 1.5 s pauses between attempts", SystemClock.uptimeMillis() - tapped >= 4 * 1_500)
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun legacyVkResolvesThroughTheCoreAndMaxIsRefused() {
        val link = "https://vk.com/call/join/legacyXYZ"
        val expected = json(Renleno.resolveConfig(link))
        val legacy = VpnConfig(
            turnSource = LegacySource.VK, vkLink = link, peerAddr = "192.0.2.10:51820",
            wgPrivateKey = "a2V5", wgPublicKey = "cHVi",
        )
        // No servers, so activeServerID is null and the home screen offers the legacy config
        // instead.
        launch(emptyList(), legacy)
        compose.onNodeWithText("Настроенный VPN").assertExists()
        compose.onNodeWithText("Подключить VPN").performClick()
        val start = nextService()
        val cfg = json(start.getStringExtra("config_json"))
        assertEquals("192.0.2.10:51820", cfg["peerAddr"])
        assertEquals(expected["turnAddr"], cfg["turnAddr"])
        assertEquals(expected["turnUser"], cfg["turnUser"])
        assertEquals(expected["apiIPs"], start.getStringArrayExtra("api_ips")!!.toList())
        // The resolved credentials are kept in the stored legacy config.
        assertEquals(expected["turnPass"], VpnConfig.load(app).turnPass)

        // Same legacy config with the MAX source, which this build refuses before any service
        // starts.
        launch(emptyList(), legacy.copy(turnSource = LegacySource.MAX, maxTargetUserID = "42"))
        compose.onNodeWithText("Подключить VPN").performClick()
        waitFor("the MAX refusal") { shown("Ошибка: MAX-маршрут доступен только в лабораторной сборке") }
        assertNull(shadowOf(app).peekNextStartedService())
    }
}
