/*
 * Drives MainActivity under Robolectric against the local AccountServer and covers these flows:
 * email and Telegram sign-in, session restore and refresh, device routes, subscription links,
 * settings sheets and logout. Each test launches the activity with ActivityScenario and waits with
 * settle until a text or tag appears. It then checks the screen, the view model, values in
 * MadStore, or the intents the app started. Before each test, the view-model factory and the
 * server are reset and the notification permission is granted. Values stored in MadStore carry
 * across launches within a test, and several tests depend on that.
 */
package com.lanbetor.vpn

import android.Manifest
import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.vpn.mad.MadApi
import com.lanbetor.vpn.mad.MadHttpException
import com.lanbetor.vpn.mad.MadStorage
import com.lanbetor.vpn.mad.MadStore
import com.lanbetor.vpn.mad.MadViewModel
import com.lanbetor.vpn.mad.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.AccountServer
import stubs.StartApp
import java.time.Duration
import kotlinx.coroutines.runBlocking

/** Sign-in, session upkeep, account, devices, subscription and settings sheets through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The empty rule starts no activity itself; each test launches MainActivity through
     * ActivityScenario, and the rule only finds and drives the nodes it shows.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Text is looked up by key through the same text helper with the app context, so the
     * assertions carry no hard-coded wording.
     */
    private fun s(key: String, vararg args: Any) = text(app, key, *args)

    /**
     * Counts matching nodes without asserting, so it can serve as a settle condition that returns
     * false while the text is absent.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun settle(done: () -> Boolean) {
        StartApp.settle(rule, done = done)
        // done is checked again after StartApp.settle returns; on failure the message lists the
        // texts on screen.
        assertTrue("screen never got there: ${StartApp.screenTexts(rule)}", done())
    }

    /** Scrolls to the node first where it sits in a scrolling column. */
    private fun click(text: String) {
        val node = rule.onNode(hasText(text))
        // performScrollTo throws for a node with no scrollable ancestor; runCatching drops that
        // failure, and the click runs either way.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    private fun vm(scenario: ActivityScenario<MainActivity>): MadViewModel {
        var vm: MadViewModel? = null
        // onActivity runs the block synchronously, so vm is set before the return, and
        // ViewModelProvider hands back the activity's existing instance.
        scenario.onActivity { vm = ViewModelProvider(it)[MadViewModel::class.java] }
        return vm!!
    }

    /** Every activity started since the last call. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Being signed in is judged by the presence of a node tagged home-device.
     */
    private val signedIn get() = rule.onAllNodes(hasTestTag("home-device")).fetchSemanticsNodes().isNotEmpty()

    private fun signIn(email: String) {
        settle { shown(s("login.title")) }
        rule.onNode(hasTestTag("email")).performTextInput(email)
        click(s("login.send"))
        settle { shown(s("login.code.title")) }
        // The code is read from the server's record for that address; codeFor gives null when no
        // code was issued.
        rule.onNode(hasTestTag("code")).performTextInput(AccountServer.codeFor(email)!!)
        click(s("login.verify"))
        settle { signedIn }
    }

    private fun openSettings() {
        rule.onNode(hasContentDescription(s("settings.title"))).performClick()
        settle { shown(s("settings.profile.eyebrow")) }
    }

    @Before
    fun server() {
        resetViewModelFactory()
        AccountServer.start()
        AccountServer.reset()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun startShowsLoginThenRestoresStoredSessionThroughAnOutage() {
        launch().use {
            settle { shown(s("login.title")) }
            // A first start has no stored session, so the restoring state must not appear.
            assertFalse(shown(s("account.restoring")))
            signIn("start@example.com")
        }
        // The stored session is refreshed on the next start; the server's 503 is retried after a
        // second, and the restoring state shows until then.
        AccountServer.unavailable = 1
        launch().use {
            rule.onNode(hasText(s("account.restoring"))).assertExists()
            settle { signedIn }
            // One 503 was answered and the counter reached 0, so the app retried instead of giving
            // up.
            assertEquals(0, AccountServer.unavailable)
        }
    }

    @Test
    fun emailSignInChecksAddressAndCode() {
        launch().use {
            settle { shown(s("login.title")) }
            rule.onNode(hasTestTag("email")).performTextInput("not-an-email")
            click(s("login.send"))
            settle { shown(s("error.email")) }
            // The address failed validation in the app, so the server never issued a code for it.
            assertNull(AccountServer.codeFor("not-an-email"))

            rule.onNode(hasTestTag("email")).performTextReplacement("Mail@Example.com")
            click(s("login.send"))
            settle { shown(s("login.code.title")) }
            val first = AccountServer.codeFor("mail@example.com")!!
            // Five digits are not sent: no answer from the server, the step stays.
            rule.onNode(hasTestTag("code")).performTextInput(first.take(5))
            click(s("login.verify"))
            // Waits a fixed 500 ms with a condition that never holds, giving a request time to
            // happen before checking that the step did not change.
            StartApp.settle(rule, Duration.ofMillis(500)) { false }
            assertTrue(shown(s("login.code.title")))
            assertFalse(shown(s("error.response")))
            // Resend starts a new challenge; the first code is now wrong and the server refuses it.
            click(s("login.resend"))
            // Waiting for a different code proves the resend reached the server before the old
            // code is tried.
            settle { AccountServer.codeFor("mail@example.com") != first && shown(s("login.verify")) }
            rule.onNode(hasTestTag("code")).performTextReplacement(first)
            click(s("login.verify"))
            settle { shown(s("error.response")) }
            // Change email goes back to the address step, kept filled in.
            click(s("login.change"))
            settle { shown(s("login.title")) }
            // Send works without retyping, which shows the address field kept its value.
            click(s("login.send"))
            settle { shown(s("login.code.title")) }
            rule.onNode(hasTestTag("code")).performTextInput(AccountServer.codeFor("mail@example.com")!!)
            click(s("login.verify"))
            settle { signedIn }
            // A value under the key session shows that the sign-in was persisted.
            assertNotNull(MadStore(app).get("session"))
        }
    }

    @Test
    fun telegramSignInOpensTheFlowAndPollsUntilConfirmed() {
        var stored: String? = null
        launch().use {
            settle { shown(s("login.title")) }
            // Drains intents started earlier, so the next started() call returns only those caused
            // by the click.
            started()
            click(s("login.telegram"))
            settle { shown(s("login.telegram.waiting")) }
            // single fails on zero or several view intents; the URL must carry the expected scheme
            // and host.
            val url = started().single { it.action == Intent.ACTION_VIEW }.data!!
            assertEquals("https", url.scheme)
            assertEquals("oauth.telegram.org", url.host)
            // Reopening reuses the same flow; cancelling drops it, so a later confirmation is unused.
            click(s("login.telegram.reopen"))
            // Reopen fires exactly one new view intent with the same URL.
            assertEquals(url, started().single { it.action == Intent.ACTION_VIEW }.data)
            click(s("common.cancel"))
            settle { shown(s("login.telegram")) }
            AccountServer.confirmTelegram()
            // One second of settling gives polling a chance; a confirmation made after the cancel
            // must not sign in.
            StartApp.settle(rule, Duration.ofSeconds(1)) { false }
            assertFalse(signedIn)

            click(s("login.telegram"))
            settle { shown(s("login.telegram.waiting")) }
            StartApp.settle(rule, Duration.ofSeconds(1)) { false }
            assertFalse(signedIn)
            // The pending flow's value is kept so it can be put back after the activity closes.
            stored = MadStore(app).get("telegram")
        }
        // A flow still stored when the process was killed (closing the activity removes it) resumes.
        assertNull(MadStore(app).get("telegram"))
        // Putting it back mimics a killed process, where the close-time removal never ran.
        MadStore(app).put("telegram", stored!!)
        launch().use {
            settle { shown(s("login.telegram.waiting")) }
            AccountServer.confirmTelegram()
            settle { signedIn }
        }
    }

    @Test
    fun expiredAccessIsRefreshedOnceAndAFailedRefreshSignsOut() {
        launch().use {
            signIn("upkeep@example.com")
            openSettings()
            // account.none shows until the account on the server gets an active subscription.
            assertTrue(shown(s("account.none")))
            AccountServer.account("upkeep@example.com").subscription = AccountServer.Subscription(active = true)
            AccountServer.expireAccessTokens()
            click(s("account.refresh"))
            // With access tokens expired, the refresh tap only reaches the active state if the app
            // refreshed its token first.
            settle { shown(s("account.active")) }

            // With the sessions gone the refresh fails: signed out, with the session error.
            AccountServer.reset()
            AccountServer.expireAccessTokens()
            click(s("account.refresh"))
            settle { shown(s("login.title")) && shown(s("error.session")) }
            // Signing out also removed the stored session.
            assertNull(MadStore(app).get("session"))
        }
    }

    @Test
    fun choosingADeviceTurnsItsRoutesIntoServersAndChecksThem() {
        val account = AccountServer.account("routes@example.com")
        account.subscription = AccountServer.Subscription(active = true, plan = "month")
        account.devices[0].routes += AccountServer.Route(
            "route-nl", "NL Amsterdam", "wireguard",
            """{"address":"127.0.0.1:9","wireGuardConfig":{"privateKey":"cHJpdmF0ZQ==","publicKey":"cHVibGlj"}}""",
        )
        launch().use { scenario ->
            signIn("routes@example.com")
            // No servers exist before a device is picked; the route only becomes a server through
            // the picker.
            assertTrue(vm(scenario).ui.value.config.servers.isEmpty())
            rule.onNode(hasTestTag("home-device")).performScrollTo().performClick()
            settle { shown(s("settings.devices.picker.title")) }
            // Devices are listed by number, so 1 picks devices[0].
            click(s("settings.devices.number", 1))
            // Waiting for a ping entry shows the new server was checked, not just added.
            settle { vm(scenario).ui.value.pings.containsKey("route-nl") }
            val ui = vm(scenario).ui.value
            assertEquals(account.devices[0].id, ui.deviceId)
            assertEquals(listOf("route-nl"), ui.config.servers.map { it.id })
            // The device's only route also becomes the active server.
            assertEquals("route-nl", ui.config.activeServerID)
        }
    }

    @Test
    fun subscriptionShowsPlanAndOpensOnlyTheServiceSite() {
        AccountServer.account("plan@example.com").subscription =
            AccountServer.Subscription(active = true, plan = "year", expiresAt = "2031-05-04T10:00:00Z")
        launch().use { scenario ->
            signIn("plan@example.com")
            // openBrowser is taken from the view model so other URLs can be passed to it directly
            // below.
            val open = vm(scenario).openBrowser!!
            openSettings()
            assertTrue(shown(s("account.active")))
            assertTrue(shown(s("settings.plan.year")))
            // The expiry year is matched as a substring, so the date format is not fixed by the
            // test.
            assertTrue(rule.onAllNodes(hasText("2031", substring = true)).fetchSemanticsNodes().isNotEmpty())
            started()
            click(s("subscription.renew"))
            assertEquals("https://vpn-service.example/subscription", started().single().data.toString())
            open("http://vpn-service.example/subscription")
            open("https://pay.vpn-service.example/")
            open("https://elsewhere.example/")
            // None of the three calls started an activity: a plain http URL, another subdomain and
            // another host are all refused.
            assertTrue(started().isEmpty())
        }
    }

    /** Opens the settings row's sheet in a fresh start (the stored session signs in) and taps its action. */
    private fun sheetAction(row: String, action: String): List<Intent> = launch().use {
        // Never signs in itself; it relies on the session stored by an earlier launch in the same
        // test.
        settle { signedIn }
        openSettings()
        click(row)
        // When the action text equals the row text, the row is already one match, so the sheet
        // counts as open only at a second match; otherwise one match is enough.
        settle { rule.onAllNodes(hasText(action)).fetchSemanticsNodes().size > if (action == row) 1 else 0 }
        started()
        // onLast picks the sheet's node over the row when they share a text; the started() that
        // follows returns only the intents from this tap.
        rule.onAllNodes(hasText(action)).onLast().performClick()
        started()
    }

    @Test
    fun settingsSheetsRunTheirActions() {
        launch().use { signIn("sheets@example.com") }
        // The widget action starts no activity and shows a toast with the detail text instead.
        assertTrue(sheetAction(s("settings.widget"), s("android.add.widget")).isEmpty())
        assertEquals(s("android.widget.detail"), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_VPN_SETTINGS, sheetAction(s("settings.system"), s("settings.system.short")).single().action)
        val language = sheetAction(s("settings.language"), s("settings.language")).single()
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.action)
        // The language sheet opens this app's own locale settings through a package URI.
        assertEquals("package:" + app.packageName, language.dataString)
        launch().use {
            settle { signedIn }
            openSettings()
            click(s("diagnostics.title"))
            click(s("diagnostics.run"))
            settle { shown(s("diagnostics.share")) }
            started()
            click(s("diagnostics.share"))
            val chooser = started().single()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // getParcelableExtra without a class argument is deprecated; the chooser wraps the
            // share intent whose text is the report.
            @Suppress("DEPRECATION")
            val report = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The report begins with a fixed name and version line and reports the VPN as off,
            // since nothing connected in this test.
            assertTrue(report, report.startsWith("Mad Space 1.0.0") && report.contains("VPN: " + s("diagnostics.off")))
        }
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndHere() {
        launch().use {
            signIn("out@example.com")
            val session = MadStore(app).get("session")!!
            openSettings()
            click(s("account.logout"))
            // The first tap opens a confirmation; the last node with the same text is its confirm
            // action.
            rule.onAllNodes(hasText(s("account.logout"))).onLast().performClick()
            settle { shown(s("login.title")) }
            assertNull(MadStore(app).get("session"))
            // The server ended that session too: neither its access nor its refresh token works.
            val old = MadApi(object : MadStorage {
                val values = mutableMapOf("session" to session)
                override fun get(key: String) = values[key]
                override fun put(key: String, value: String) { values[key] = value }
                override fun remove(key: String) { values.remove(key) }
            })
            val error = runBlocking { runCatching { old.access() }.exceptionOrNull() }
            // The old session now gets status 401 from the server.
            assertEquals(401, (error as MadHttpException).status)
        }
        // A fresh launch after logout lands on the login screen, since no stored session is left
        // to restore.
        launch().use { settle { shown(s("login.title")) } }
    }
}
