/*
 * Drives the classic activity's server editor under Robolectric by its visible Russian labels,
 * then checks what AppConfig.load reads back after each save. Before each test the view model
 * factory is reset. The config is then either stored through AppConfig.save in launch or written
 * to the file by hand, and the scenario is closed after each test. field() finds an input by the
 * label it shows, and save() finds the check action by its position in the title bar rather than
 * by any text.
 */
package com.lanbetor.vpn

import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.data.model.VLESSConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Adding and editing servers through the classic host: home, server list, editor, save. */
@RunWith(RobolectricTestRunner::class)
class ServerEditTest {

    /**
     * An empty rule: each test launches its own ClassicActivity scenario, and this rule only
     * drives its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<ClassicActivity>

    /**
     * Runs before every launch, so each test's activity gets a view model for this test's
     * application.
     */
    @Before fun freshFactory() = resetViewModelFactory()

    /**
     * scenario is lateinit, so every test has to launch it before this runs.
     */
    @After fun close() = scenario.close()

    private fun launch(config: AppConfig) {
        // The config is written before the activity starts, so the first screen already reads it.
        AppConfig.save(app, config)
        scenario = ActivityScenario.launch(ClassicActivity::class.java)
        compose.waitForIdle()
    }

    /**
     * hasSetTextAction keeps only editable nodes, so a plain text with the same label does not
     * match; onNode fails unless exactly one field matches.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun systemBack() {
        // Goes through the activity's back dispatcher, the same path a system back gesture takes.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** The check action: the right-most clickable node level with the editor's title. */
    private fun save(title: String) {
        // The title's bounds mark the height of the top bar.
        val bar = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot
        // Every clickable node whose top lies above the title's bottom edge is in the bar. The one
        // reaching furthest right is taken, which passes over the back arrow on the left; maxBy
        // throws if none is found.
        val action = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top < bar.bottom }
            .maxBy { it.boundsInRoot.right }
        // The node is matched by its semantics id, so the click lands on exactly the node chosen
        // above.
        compose.onNode(SemanticsMatcher("save action") { it.id == action.id }).performClick()
        compose.waitForIdle()
    }

    @Test
    fun addWireGuardWithTurnOverlayFromAnEmptyHome() {
        // A config file cut short reads as empty, and the first save keeps it aside.
        File(app.filesDir, "lanbetor_config.json").writeText("""{"servers": [{"name": "Сад", """)
        // Launched without launch(), so no AppConfig.save overwrites the cut-short file before the
        // activity reads it.
        scenario = ActivityScenario.launch(ClassicActivity::class.java)
        compose.waitForIdle()
        // Nothing configured: the tap on the card opens the server list.
        compose.onNodeWithText("Начните с доступа").performClick()
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        compose.onNodeWithText("Новый сервер").assertExists()
        // Back leaves the editor without saving.
        systemBack()
        // After back, the editor is opened again from the list to fill it in.
        compose.onNodeWithText("Добавить").performScrollTo().performClick()

        field("Название").performTextInput("Офис")
        field("Адрес").performTextInput("198.51.100.20:51820")
        field("Private Key").performTextInput("cHJpdktleQ==")
        field("Server Public Key").performTextInput("cHVia2V5")
        field("Preshared Key (optional)").performTextInput("cHNr")
        // The label shows the default 1280; replacing the text stores 1420 instead of appending to
        // what is there.
        field("MTU (1280)").performTextReplacement("1420")
        // On a new WireGuard server the TURN switch is the only toggleable node; onNode would fail
        // with more than one.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("VK").performScrollTo().performClick()
        field("VK link").performTextInput("https://vk.com/call/join/room1")
        field("Connections").performTextReplacement("6")
        // The check action sits in the bar of the screen titled "Новый сервер".
        save("Новый сервер")

        // Saving returns to the list, which shows the new server.
        compose.onNodeWithText("Офис").assertExists()
        val cfg = AppConfig.load(app)
        val s = cfg.servers.single()
        // The first server saved into an empty config becomes the active one.
        assertEquals(s.id, cfg.activeServerID)
        assertEquals("198.51.100.20:51820", s.address)
        assertEquals(ProxyProtocol.WIREGUARD, s.proto)
        val wg = s.wireGuardConfig!!
        assertEquals("cHJpdktleQ==", wg.privateKey)
        assertEquals("cHVia2V5", wg.publicKey)
        assertEquals("cHNr", wg.presharedKey)
        assertEquals("10.7.0.2/32", wg.wgAddress)
        assertEquals(1420, wg.mtu)
        val turn = s.turnOverlay!!
        assertEquals(TurnSource.VK, turn.source)
        assertEquals("https://vk.com/call/join/room1", turn.vkLink)
        assertEquals(6, turn.numConns)
        // useUDP was never touched and stays false.
        assertFalse(turn.useUDP)
        // The truncated text is kept byte for byte in a ".bad" file next to the config.
        assertEquals("""{"servers": [{"name": "Сад", """, File(app.filesDir, "lanbetor_config.json.bad").readText())

        // Back from the list reaches home, which now shows the protocol and address of the active
        // server.
        systemBack()
        compose.onNodeWithText("Подключить VPN").assertExists()
        compose.onNodeWithText("WireGuard · 198.51.100.20:51820").assertExists()
    }

    @Test
    fun editVlessKeepsTheServerAndStoresTheNewTransport() {
        val vless = Server(
            name = "Прокси", address = "203.0.113.30:443", proto = ProxyProtocol.VLESS,
            vlessConfig = VLESSConfig(uuid = "old-uuid", transport = ProxyTransport.TCP, tls = TLSMode.TLS, sni = "example.com"),
        )
        // This server is active from the start; the test checks below that the edit keeps it
        // active.
        launch(AppConfig(servers = listOf(vless), activeServerID = vless.id))
        // Tapping the server on home opens the list; the row's "Изменить" action opens the editor.
        compose.onNodeWithText("Прокси").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Изменить").performClick()
        compose.onNodeWithText("Редактирование сервера").assertExists()

        field("UUID").performTextReplacement("new-uuid")
        // Choosing WebSocket brings up the path field filled in next.
        compose.onNodeWithText("WebSocket").performScrollTo().performClick()
        field("WebSocket Path").performScrollTo().performTextInput("/ws")
        save("Редактирование сервера")

        // Back on the list, with the row's edit action.
        compose.onNodeWithContentDescription("Изменить").assertExists()
        val cfg = AppConfig.load(app)
        val s = cfg.servers.single()
        // The same id and createdAt show that the edit replaced the server in place rather than
        // adding a new one.
        assertEquals(vless.id, s.id)
        assertEquals(vless.createdAt, s.createdAt)
        assertEquals("Прокси", s.name)
        val c = s.vlessConfig!!
        assertEquals("new-uuid", c.uuid)
        assertEquals(ProxyTransport.WS, c.transport)
        assertEquals("/ws", c.wsPath)
        // TLS and SNI were not touched in the form and keep their old values.
        assertEquals(TLSMode.TLS, c.tls)
        assertEquals("example.com", c.sni)
        // A VLESS server saved from the editor carries no WireGuard config and no TURN overlay.
        assertNull(s.wireGuardConfig)
        assertNull(s.turnOverlay)
        assertEquals(vless.id, cfg.activeServerID)
    }

    @Test
    fun addASecondServerFromTheListBarWithoutAHiddenTurnOverlay() {
        // A single VLESS server, active, so home leads straight to its list.
        val riga = Server(name = "Рига", address = "203.0.113.40:443", proto = ProxyProtocol.VLESS, vlessConfig = VLESSConfig(uuid = "u1"))
        launch(AppConfig(servers = listOf(riga), activeServerID = riga.id))
        compose.onNodeWithText("Рига").performScrollTo().performClick()
        // The list's bar action opens an empty editor for a second server.
        compose.onNodeWithContentDescription("Добавить сервер").performClick()
        compose.onNodeWithText("Новый сервер").assertExists()

        // The new server's name and address are filled in while the form still shows WireGuard.
        field("Название").performTextInput("Вена")
        field("Адрес").performTextInput("127.0.0.1:8443")
        // TURN switched on under WireGuard stays hidden once VLESS is picked.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // The chips scroll sideways at the top of the form.
        compose.onNodeWithText("Протокол").performScrollTo()
        // "Протокол" was scrolled to first so the sideways chip row is on screen before VLESS is
        // clicked.
        compose.onNodeWithText("VLESS").performScrollTo().performClick()
        field("UUID").performScrollTo().performTextInput("u2")
        // Saved from the bar of the screen titled "Новый сервер".
        save("Новый сервер")

        compose.onNodeWithText("Рига").assertExists()
        compose.onNodeWithText("Вена").assertExists()
        val vienna = AppConfig.load(app).servers.single { it.name == "Вена" }
        assertEquals(ProxyProtocol.VLESS, vienna.proto)
        assertEquals("u2", vienna.vlessConfig!!.uuid)
        // The TURN switch was turned on under WireGuard, yet the VLESS server is stored without an
        // overlay.
        assertNull(vienna.turnOverlay)
    }
}
