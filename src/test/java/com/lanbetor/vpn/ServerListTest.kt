/*
 * Exercises the classic server list with loopback sockets as targets for the latency probe.
 * Servers are put in through the activity's VpnViewModel on the UI thread, and the list is opened
 * from the home card. Results are checked both in the view model's appConfig flow and in what
 * AppConfig.load reads back from storage. FreshViewModels runs before the compose rule, so the
 * activity's view model belongs to this test, and the sockets are closed after each test.
 */
package com.lanbetor.vpn

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.Server
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ServerListTest {
    /**
     * Order 0: the factory is reset before the rule at order 1 launches the activity.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ClassicActivity>()

    // Servers the latency probe connects to.
    private val sockets = List(2) { ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")) }

    /**
     * Each instance opens its own two listening sockets; they are closed here.
     */
    @After
    fun closeSockets() = sockets.forEach { it.close() }

    /**
     * A null socket gives an empty address, the case the probe skips.
     */
    private fun server(name: String, socket: ServerSocket?) =
        Server(name = name, address = socket?.let { "127.0.0.1:${it.localPort}" } ?: "", proto = ProxyProtocol.VLESS)

    /**
     * Finds the action with this description inside the row showing the server's name, so two
     * rows' identical buttons are told apart.
     */
    private fun rowButton(description: String, serverName: String) =
        rule.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(serverName)))

    /**
     * The active row carries "Активный" as a description on the same node as the name.
     */
    private fun activeRow(serverName: String) = rule.onNode(hasText(serverName) and hasContentDescription("Активный"))

    @Test
    fun selectFavouriteAndDeleteServers() {
        val alpha = server("Alpha", sockets[0])
        val beta = server("Beta", sockets[1])
        // The view model is changed on the UI thread, before the list is opened.
        rule.runOnUiThread {
            rule.classicVm.addServer(alpha)
            rule.classicVm.addServer(beta)
            // Both servers go into one group, so the test can show later that deleting a server
            // also removes it from the group.
            rule.classicVm.updateAppConfig { copy(proxyGroups = listOf(ProxyGroup(name = "G", serverIDs = listOf(alpha.id, beta.id)))) }
        }
        // The home screen's route card shows the active server and opens the list.
        rule.onNodeWithText("Alpha").performScrollTo().performClick()
        // "Проверить все" appears only on a list that has servers.
        rule.onNodeWithText("Проверить все").assertExists()
        activeRow("Alpha").assertExists()

        // Choosing a server makes it active and measures its latency.
        rule.onNodeWithText("Beta").performClick()
        // Choosing a server starts a probe of its address; the test waits until a latency is
        // stored for it.
        rule.waitUntil(10_000) { rule.classicVm.appConfig.value.servers.first { it.id == beta.id }.latencyMs != null }
        rule.awaitText(" мс", substring = true)
        activeRow("Beta").assertExists()
        // The new active server is saved to storage as well as to the flow.
        assertEquals(beta.id, AppConfig.load(rule.activity).activeServerID)

        rowButton("В избранное", "Alpha").performClick()
        rowButton("Убрать из избранного", "Alpha").assertExists()
        // The description flips to "Убрать из избранного" and the flag is set in the flow.
        assertTrue(rule.classicVm.appConfig.value.servers.first { it.id == alpha.id }.isFavorite)

        // Deleting the active server hands activity to the first remaining one and drops it from
        // groups.
        rowButton("Удалить", "Beta").performClick()
        // Deleting the active Beta leaves Alpha, which takes over as active.
        rule.awaitGone("Beta")
        activeRow("Alpha").assertExists()
        val saved = AppConfig.load(rule.activity)
        assertEquals(listOf(alpha.id), saved.servers.map { it.id })
        assertEquals(alpha.id, saved.activeServerID)
        // The group keeps only Alpha's id.
        assertEquals(listOf(alpha.id), saved.proxyGroups.single().serverIDs)

        rowButton("Изменить", "Alpha").performClick()
        rule.onNodeWithText("Редактирование сервера").assertExists()
    }

    @Test
    fun testAllMeasuresEveryServerWithAnAddress() {
        val alpha = server("Alpha", sockets[0])
        // The subscription id "imported" has no matching subscription in the config.
        val blank = server("NoAddress", null).copy(subscriptionID = "imported")
        // A host whose name no longer resolves loses its earlier latency.
        val gone = server("Gone", null).copy(address = "gone.invalid:443", latencyMs = 42)
        rule.runOnUiThread {
            // copy replaces the whole server list, so only these three servers are present.
            rule.classicVm.updateAppConfig {
                copy(
                    servers = listOf(alpha, blank, gone),
                    subscriptions = listOf(com.lanbetor.vpn.data.model.Subscription(id = "empty", name = "Пустая")),
                )
            }
        }
        rule.onNodeWithText("Alpha").performScrollTo().performClick()
        // A server whose subscription is not in the config is listed on its own; a subscription
        // without servers gets no header.
        rule.onNodeWithText("NoAddress").assertExists()
        // "Пустая" has no servers, so no header with its name is shown.
        rule.onNodeWithText("Пустая", substring = true).assertDoesNotExist()

        rule.onNodeWithText("Проверить все").performClick()
        // Alpha's socket accepts, so it gets a latency. Gone's name does not resolve, so its
        // earlier 42 ms is cleared to null.
        rule.waitUntil(10_000) { rule.classicVm.appConfig.value.servers.first { it.id == alpha.id }.latencyMs != null }
        rule.waitUntil(10_000) { rule.classicVm.appConfig.value.servers.first { it.id == gone.id }.latencyMs == null }
        rule.waitForIdle()
        // After idle, the server with an empty address still has no latency: it is not probed.
        assertNull(rule.classicVm.appConfig.value.servers.first { it.id == blank.id }.latencyMs)
        // The measured latency is saved to storage, not only held in the flow.
        assertNotNull(AppConfig.load(rule.activity).servers.first { it.id == alpha.id }.latencyMs)
    }

    @Test
    fun emptyListOffersToAddAServer() {
        // With no servers, the home card reads "Добавить доступ" and opens the empty list.
        rule.onNodeWithText("Добавить доступ").performScrollTo().performClick()
        rule.onNodeWithText("Ваше пространство начинается здесь").assertExists()
        // An empty list shows its welcome text and no "Проверить все" button.
        rule.onNodeWithText("Проверить все").assertDoesNotExist()
        rule.onNodeWithText("Добавить").performClick()
        rule.onNodeWithText("Новый сервер").assertExists()
    }
}
