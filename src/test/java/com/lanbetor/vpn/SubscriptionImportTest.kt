/*
 * Drives the classic screen with Compose UI tests to check how servers get into the app:
 * subscription links fetched from a local SubscriptionTestServer, a QR scan result, and clipboard
 * pastes of JSON or a sectioned rules-and-groups text. Each test opens the server list, then acts
 * through helpers that type a link, paste text or wait for a status message, and checks both the
 * visible text and the view model's AppConfig. FreshViewModels is applied ahead of the activity
 * rule, and subServer is closed after every test.
 */
package com.lanbetor.vpn

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.GroupType
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.RuleAction
import com.lanbetor.vpn.data.model.RuleType
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.TLSMode
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SubscriptionImportTest {
    /**
     * Order 0 makes this the outer rule, so it takes effect before ClassicActivity is launched by
     * the rule below.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ClassicActivity>()

    /**
     * JUnit builds a new instance per test, so each test gets its own server; tests set its body
     * and status and read lastHwid from it.
     */
    private val subServer = SubscriptionTestServer()

    @After
    fun stopServer() = subServer.close()

    private fun openServerList() = rule.onNodeWithText("Добавить доступ").performScrollTo().performClick()

    /**
     * The first step is to type the link into the only text field on screen.
     */
    private fun addSubscription(url: String) {
        // onNode fails when more than one node accepts text, so this helper needs the screen to
        // show a single text field.
        rule.onNode(hasSetTextAction()).performTextInput(url)
        rule.onNodeWithText("Добавить подписку").performScrollTo().performClick()
    }

    private fun status(text: String) {
        // runCatching swallows the waitUntil timeout so that the assertEquals below reports the
        // expected and actual message instead of a bare timeout. The same text must then also be
        // on screen.
        runCatching { rule.waitUntil(10_000) { rule.classicVm.statusMessage.value == text } }
        assertEquals(text, rule.classicVm.statusMessage.value)
        rule.onNodeWithText(text).assertExists()
    }

    private fun paste(text: String) {
        val cm = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The paste button is expected to read the primary clip set here on the activity's
        // clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("test", text))
        rule.onNodeWithContentDescription("Вставить из буфера").performClick()
    }

    @Test
    fun subscriptionListsItsServersRefreshesAndIsRemoved() {
        // The body is base64 of four lines: a VLESS link with TLS, a comment, an unknown scheme
        // and a trojan link. Only the two links become servers, hence "2 серверов" and "(2)"
        // beside the URL.
        subServer.body = Base64.getEncoder().encodeToString(
            ("vless://11111111-2222-3333-4444-555555555555@one.example:443?security=tls&type=ws#Один\n" +
                "# comment\nunknown://skip\ntrojan://secret@two.example:8443#Два").toByteArray()
        )
        openServerList()
        addSubscription(subServer.url)
        status("Обновлено: 2 серверов")
        // The subscription row shows its URL followed by its server count in parentheses.
        rule.onNodeWithText("${subServer.url} (2)").assertExists()
        rule.onNodeWithText("Один").assertExists()
        // This is checked right after the fetch, so the age still reads zero minutes.
        rule.onNodeWithText("Обновлено: 0мин назад").assertExists()

        val sub = rule.classicVm.appConfig.value.subscriptions.single()
        val servers = rule.classicVm.appConfig.value.servers
        // The protocols come out in the order of the lines in the body.
        assertEquals(listOf(ProxyProtocol.VLESS, ProxyProtocol.TROJAN), servers.map { it.proto })
        assertTrue(servers.all { it.subscriptionID == sub.id })
        // The subscription's serverIDs list its servers in the same order as the config's servers
        // list.
        assertEquals(servers.map { it.id }, sub.serverIDs)
        // The same stored device id goes with every fetch.
        val hwid = rule.activity.getSharedPreferences("mad_subscription", Context.MODE_PRIVATE).getString("device_id", null)
        assertNotNull(hwid)
        assertEquals(hwid, subServer.lastHwid)

        // Plain lines replace the subscription's servers on refresh; a VLESS link without security
        // is a plain server.
        subServer.body = "ss://YWVzLTI1Ni1nY206cGFzcw==@three.example:8388#Три\n" +
            "vless://11111111-2222-3333-4444-555555555555@four.example:80?type=tcp#Четыре\n"
        // Index 0 of the bare icon buttons is used as refresh and index 1 (below) as delete. This
        // relies on the order of those buttons on screen.
        rule.onAllNodes(bareIconButton)[0].performClick()
        rule.awaitText("Три")
        // A server from the first body is gone, which shows that the refresh replaced the servers
        // rather than merging them.
        rule.onNodeWithText("Один").assertDoesNotExist()
        // Destructuring takes the first two servers in body order: the ss link, then the VLESS
        // link without security.
        val (ss, plain) = rule.classicVm.appConfig.value.servers
        assertEquals("aes-256-gcm", ss.shadowsocksConfig?.method)
        assertEquals(TLSMode.NONE, plain.vlessConfig?.tls)
        assertEquals(hwid, subServer.lastHwid)

        // A failed refresh keeps the servers; an empty one too.
        subServer.status = 500
        rule.onAllNodes(bareIconButton)[0].performClick()
        // A status of 500 is reported with its HTTP code in the message.
        status("Ошибка обновления: Сервер подписки: HTTP 500")
        subServer.status = 200
        // A body holding only a newline parses to no servers.
        subServer.body = "\n"
        rule.onAllNodes(bareIconButton)[0].performClick()
        status("Нет серверов в подписке")
        // "Три" is still listed after both the failure and the empty result, so neither cleared
        // the stored servers.
        rule.onNodeWithText("Три").assertExists()

        // Deleting the subscription also deletes its servers. AppConfig.load reads the saved
        // config back, so the removal must be persisted and not only held in memory.
        rule.onAllNodes(bareIconButton)[1].performClick()
        rule.awaitGone("Три")
        assertTrue(AppConfig.load(rule.activity).let { it.servers.isEmpty() && it.subscriptions.isEmpty() })
    }

    @Test
    fun subscriptionErrorsAreShown() {
        openServerList()
        // Only HTTPS links are fetched; that refusal shows the general message.
        addSubscription(subServer.url.replace("https://", "http://"))
        // The http link gets the general message rather than an HTTP status.
        status("Ошибка обновления: Не удалось обновить подписку. Сохранённые подключения не изменены.")
        subServer.status = 410
        addSubscription(subServer.url)
        // Status 410 gets its own message instead of the HTTP code.
        status("Ошибка обновления: Ссылка привязана к другому приложению. Выпустите отдельный доступ для Mad Space.")
        subServer.status = 302
        addSubscription(subServer.url)
        // Status 302 is reported by its code, like any other HTTP failure.
        status("Ошибка обновления: Сервер подписки: HTTP 302")
        assertTrue(rule.classicVm.appConfig.value.servers.isEmpty())
        // All three adds failed, yet each one kept a subscription entry: there are 3 subscriptions
        // and no servers.
        assertEquals(3, rule.classicVm.appConfig.value.subscriptions.size)
    }

    @Test
    fun importsUriFromQrScanJsonAndConfFromClipboard() {
        openServerList()
        rule.onNodeWithContentDescription("Сканировать QR").performClick()
        rule.waitForIdle()
        // Robolectric records the activity started for result instead of running the scanner, and
        // its intent must target CaptureActivity.
        val scan = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        // This feeds back a scan result the way the scanner would, with the hy2 link under
        // Intents.Scan.RESULT.
        shadowOf(rule.activity).receiveResult(
            scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "hy2://pass@four.example:443?sni=four.example#Четыре"),
        )
        status("Сервер добавлен: Четыре")
        rule.onNodeWithText("Четыре").assertExists()

        // The test serializes a whole AppConfig holding one server, so the paste is in the app's
        // own JSON format.
        val json = Gson().toJson(AppConfig(servers = listOf(Server(name = "Пять", address = "five.example:51820"))))
        paste(json)
        status("Импортировано 1 серверов")
        rule.onNodeWithText("Пять").assertExists()
        // The first server stays active.
        assertEquals(rule.classicVm.appConfig.value.servers.first().id, rule.classicVm.appConfig.value.activeServerID)

        paste(
            """
            [General]
            dns-server = 9.9.9.9, 149.112.112.112
            doh-server = https://dns.example/dns-query
            [Proxy Group]
            Auto = url-test, Четыре, Пять, url=http://cp.example/204, interval=600, tolerance=80
            Broken = load-balance, Четыре
            [Rule]
            DOMAIN-SUFFIX,example.com,Auto
            IP-CIDR,10.0.0.0/8,DIRECT,no-resolve
            USER-AGENT,Foo*,DIRECT
            DOMAIN-KEYWORD,ads,REJECT-TINYGIF
            FINAL,DIRECT
            """.trimIndent()
        )
        // Four rules and one group: the assertions below show that the USER-AGENT line and the
        // Broken group are not imported.
        status("Импортировано: 4 правил, 1 групп")
        val cfg = rule.classicVm.appConfig.value
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), cfg.dns.servers)
        assertEquals("https://dns.example/dns-query", cfg.dns.dohURL)
        val group = cfg.proxyGroups.single()
        // A serverIDs size of 2 means both named servers, "Четыре" and "Пять", were matched to
        // servers in the config.
        assertEquals(listOf("Auto", "URL_TEST", "http://cp.example/204", "600", "80", "2"),
            listOf(group.name, group.type.name, group.testURL, "${group.testInterval}", "${group.tolerance}", "${group.serverIDs.size}"))
        // The policy Auto maps to PROXY, REJECT-TINYGIF maps to REJECT, and FINAL gets an empty
        // value.
        assertEquals(
            listOf(
                Triple(RuleType.DOMAIN_SUFFIX, "example.com", RuleAction.PROXY),
                Triple(RuleType.IP_CIDR, "10.0.0.0/8", RuleAction.DIRECT),
                Triple(RuleType.DOMAIN_KEYWORD, "ads", RuleAction.REJECT),
                Triple(RuleType.FINAL, "", RuleAction.DIRECT),
            ),
            cfg.routingRules.map { Triple(it.type, it.value, it.action) },
        )

        // Rules alone keep the DNS servers in place.
        paste("[Rule]\nGEOIP,RU,DIRECT")
        status("Импортировано: 1 правил, 0 групп")
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), rule.classicVm.appConfig.value.dns.servers)
        // Reloading from storage shows that the group from the earlier paste is still saved after
        // the rules-only paste.
        assertEquals(GroupType.URL_TEST, AppConfig.load(rule.activity).proxyGroups.single().type)

        paste("not a config")
        status("Не удалось распознать формат")
        // Text that cannot be parsed changes nothing: both servers remain.
        assertEquals(2, rule.classicVm.appConfig.value.servers.size)
    }
}
