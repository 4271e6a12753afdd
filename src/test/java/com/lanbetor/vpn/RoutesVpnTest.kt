/*
 * Drives the main activity under Robolectric against the local AccountServer. Each test signs in
 * with an active subscription and lets MadViewModel load the device's routes and run their checks.
 * It then clicks through the Compose screens, or passes intents straight to runService with the
 * state it expects, and reads the result back from several places: the view model's ui flow,
 * ShadowRenleno, the last ShadowVpnServiceBuilder, broadcasts, the notification and shared
 * preferences. setUp resets the server and the view model factory before launching the activity,
 * so the activity's view model is made for this test. tearDown stops the VPN before the activity
 * and the relay are closed.
 */
package com.lanbetor.vpn

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.VpnService
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.mad.MadViewModel
import com.lanbetor.vpn.mad.text
import com.lanbetor.vpn.service.TurnVpnService
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.AccountServer
import stubs.StartApp
import stubs.shadows.ShadowRenleno
import stubs.shadows.ShadowVpnServiceBuilder

@RunWith(RobolectricTestRunner::class)
class RoutesVpnTest {
    /**
     * An empty rule: the activity comes from the ActivityScenario launched in setUp, and this rule
     * only finds and drives its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so every use reads the current application from ApplicationProvider rather than
     * one held since construction.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var relay: ServerSocket
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Taken once per test instance and used as the address of the "nl" route, which the checks
     * expect to report -1.
     */
    private val deadPort = closedPort()

    @Before
    fun setUp() {
        // The server is started and then reset, so accounts and codes left by an earlier test are
        // not seen by this one.
        AccountServer.start()
        AccountServer.reset()
        // Reset before the launch below, so the view model the activity obtains is created for
        // this test's application.
        resetViewModelFactory()
        // The connect test reads the service's notification back through the NotificationManager
        // shadow, which needs this permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The "de" route's address and control URL both use this socket's port, which makes it the
        // route whose check answers.
        relay = echoServer()
        // The activity is captured for ViewModelProvider and for shadowOf(activity) in the
        // permission test.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    @After
    fun tearDown() {
        // The VPN is stopped while the activity and relay still exist; only then are they closed.
        stopVpn()
        scenario.close()
        relay.close()
    }

    /** A vless route through a relay whose control URL points at port. */
    private fun route(id: String, name: String, port: Int) = AccountServer.Route(
        id, name, "vless",
        """{"address":"127.0.0.1:$port","control":"https://127.0.0.1:$port/xh","token":"t-$id",
           "tokens":["t-$id"],"vlessConfig":{"uuid":"0f4e7a1c-5d6b-4c2a-9e8f-1a2b3c4d5e6f","tls":"NONE"}}""",
    )

    /**
     * Signs in with a subscription test code set active and chooses the device; by default its
     * routes are one through the relay, one nobody answers and one of an unknown protocol, and the
     * checks are awaited.
     */
    private fun signIn(
        routes: List<AccountServer.Route> = listOf(
            route("de", "DE Frankfurt", relay.localPort),
            route("nl", "NL Amsterdam", deadPort),
            AccountServer.Route("xx", "Nowhere", "carrier-pigeon", "{}"),
        ),
    ): MadViewModel {
        // The same address names the account, the sendEmail request and the codeFor lookup, so all
        // three must match.
        val email = "routes@example.org"
        val account = AccountServer.account(email)
        account.subscription = AccountServer.Subscription(true, "month", "2030-01-01T00:00:00Z")
        // Routes go on the first device, whose id selectDevice uses below.
        account.devices[0].routes += routes
        val vm = ViewModelProvider(activity)[MadViewModel::class.java]
        // sendEmail is only called once the view model has finished restoring.
        settle { !vm.ui.value.restoring }
        vm.sendEmail(email)
        // A non-empty challenge means a code was issued; codeFor then reads it from the server,
        // and the !! fails the test if none exists.
        settle { vm.ui.value.challenge.isNotEmpty() }
        vm.verifyEmail(AccountServer.codeFor(email)!!)
        // Both conditions are needed: access set and busy cleared, so selectDevice does not run
        // while verification is still working.
        settle { vm.ui.value.access != null && !vm.ui.value.busy }
        vm.selectDevice(account.devices[0].id)
        // Three routes means the default list, of which two have a known protocol. For example,
        // "de" and "nl" are checked and "xx" is skipped, so awaitChecks waits for two pings. Any
        // other list only waits for busy to clear.
        if (routes.size == 3) awaitChecks(vm) else settle { !vm.ui.value.busy }
        return vm
    }

    private fun awaitChecks(vm: MadViewModel) {
        // Done only when the load is over, exactly two pings are stored and no check is still
        // running.
        settle { !vm.ui.value.busy && vm.ui.value.pings.size == 2 && !vm.ui.value.checking }
    }

    private fun settle(done: () -> Boolean) {
        StartApp.settle(compose, done = done)
        // settle re-checks done() after StartApp.settle returns, so a timeout fails here with
        // "never got there" instead of letting the test go on from a wrong state.
        assertTrue("never got there", done())
    }

    /**
     * Rows are tagged "route-<id>". Each is scrolled into view before it is asserted on or
     * clicked, since the list may reach past the screen.
     */
    private fun routeNode(id: String) = compose.onNodeWithTag("route-$id").performScrollTo()

    @Test
    fun routeChecksChoiceAndFavourites() {
        val vm = signIn()
        // The unknown protocol is skipped; the relay's route answers, the dead one gives -1.
        assertEquals(listOf("de", "nl"), vm.ui.value.config.servers.map { it.id })
        // The stored ping is reused below to build the exact latency label the row must show.
        val ping = vm.ui.value.pings["de"]!!
        assertTrue(ping >= 0)
        assertEquals(-1, vm.ui.value.pings["nl"])
        // A route named "DE Frankfurt" is shown with "Germany Frankfurt" in its row, along with
        // the label formatted from the same ping value.
        routeNode("de").assert(hasText("Germany Frankfurt", substring = true))
            .assert(hasText(text(app, "routes.tcp.latency", ping)))
        routeNode("nl").assert(hasText(text(app, "routes.tcp.unavailable")))
        // After the checks, the route that answered is the active one.
        assertEquals("de", vm.ui.value.config.activeServerID)

        // Choosing a route, then "best" checks again and goes back to the one that answers.
        routeNode("nl").performClick()
        // A manual choice is kept even though this route's ping is -1.
        settle { vm.ui.value.config.activeServerID == "nl" }
        // "best" reruns the checks and switches back to "de", the only route with a non-negative
        // ping.
        compose.onNodeWithText(text(app, "routes.best")).performScrollTo().performClick()
        settle { vm.ui.value.config.activeServerID == "de" }

        // A favourite goes first and stays one when the access is loaded again.
        compose.onNode(hasContentDescription(text(app, "routes.favorite")) and hasAnyAncestor(hasTestTag("route-nl")))
            .performScrollTo().performClick()
        // The star on the "nl" row is found by its description under that row's tag, then the test
        // waits until the flag is stored.
        settle { vm.ui.value.config.servers.first { it.id == "nl" }.isFavorite }
        // The access is reloaded, then busy is awaited before the checks, so the favourite flag is
        // read from the reloaded route list.
        vm.refreshAccess()
        settle { !vm.ui.value.busy }
        awaitChecks(vm)
        assertTrue(vm.ui.value.config.servers.first { it.id == "nl" }.isFavorite)
        // The first of the two route rows in tree order must be "nl", the favourite, even though
        // "de" came first from the server.
        compose.onAllNodes(hasTestTag("route-de") or hasTestTag("route-nl"))[0].assert(hasTestTag("route-nl"))
        compose.onNode(hasContentDescription(text(app, "routes.unfavorite")) and hasAnyAncestor(hasTestTag("route-nl")))
            .assertExists()
    }

    @Test
    fun homeToggleConnectsReconnectsAndDisconnects() {
        val vm = signIn()
        // With a null prepare result, VpnService.prepare reports the permission as already given,
        // so the toggle sends no system prompt.
        ShadowVpnService.setPrepareResult(null)
        compose.onNodeWithTag("vpn-toggle").performScrollTo().performClick()
        compose.waitForIdle()
        // The started intent is taken from the application shadow and then run through runService
        // with the state the test expects.
        val start = shadowOf(app).nextStartedService
        assertEquals(TurnVpnService.ACTION_QUICK_CONNECT, start.action)
        runService(start, VpnState.CONNECTED)

        // The active vless route runs in sing-box with its relay, on the interface the service built.
        assertEquals("sing-box", ShadowRenleno.engine())
        // The active vless route's config passes on the relay's control URL with the relay's port.
        assertEquals("https://127.0.0.1:${relay.localPort}/xh", JSONObject(ShadowRenleno.config()).getString("control"))
        val tun = ShadowVpnServiceBuilder.last()
        assertEquals(listOf("10.7.0.2/32"), tun.addresses)
        assertEquals(listOf("0.0.0.0/0"), tun.routes)
        // The app's own package is on the tunnel's disallowed list.
        assertTrue(app.packageName in tun.disallowed)
        // The engine got the same descriptor the built interface holds.
        assertEquals(tun.fd.fd, ShadowRenleno.fd())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals(text(app, "vpn.on"), notification.extras.getCharSequence("android.title").toString())
        // Only STATE_CHANGED broadcasts are kept. Their order shows CONNECTING before CONNECTED,
        // and each one is limited to this package.
        val states = shadowOf(app).broadcastIntents.filter { it.action == "space.madvpn.mobile.STATE_CHANGED" }
        assertEquals(listOf("CONNECTING", "CONNECTED"), states.map { it.getStringExtra("state") })
        assertTrue(states.all { it.`package` == app.packageName })
        assertEquals("CONNECTED", app.getSharedPreferences("vpn_state", Context.MODE_PRIVATE).getString("state", null))
        assertTrue(TurnVpnService.connectedSince.value > 0)
        compose.onNodeWithText(text(app, "home.protected")).assertExists()
        // connectedSince was just set, so the elapsed time shown is under ten seconds and starts
        // with "00:00:0".
        compose.onNode(hasText("00:00:0", substring = true)).assertExists()

        // Choosing another route while connected reconnects with it.
        routeNode("nl").performClick()
        compose.waitForIdle()
        // While connected, choosing a route sends ACTION_RECONNECT rather than a new quick
        // connect.
        val reconnect = shadowOf(app).nextStartedService
        assertEquals(TurnVpnService.ACTION_RECONNECT, reconnect.action)
        runService(reconnect, VpnState.CONNECTED)
        // The new config carries the chosen route's address, here the port behind the route whose
        // check gave -1.
        assertEquals("127.0.0.1:$deadPort", JSONObject(ShadowRenleno.config()).getString("address"))
        // The descriptor of the interface built for the first connection is no longer valid after
        // the reconnect.
        assertTrue(!tun.fd.fileDescriptor.valid())

        compose.onNodeWithTag("vpn-toggle").performScrollTo().performClick()
        compose.waitForIdle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(TurnVpnService.ACTION_STOP, stop.action)
        runService(stop, VpnState.DISCONNECTED)
        assertNull(ShadowRenleno.engine())
        // Stopping resets connectedSince to 0 as well as clearing the engine.
        assertEquals(0L, TurnVpnService.connectedSince.value)
        compose.onNodeWithText(text(app, "home.tap")).assertExists()
    }

    @Test
    fun deniedPermissionShowsErrorAndStartsNothing() {
        signIn()
        // A non-null prepare result makes the toggle launch the system VPN prompt for a result
        // instead of starting the service.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.SETUP_VPN"))
        compose.onNodeWithTag("vpn-toggle").performScrollTo().performClick()
        compose.waitForIdle()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.net.vpn.SETUP_VPN", prompt.intent.action)
        // The prompt is answered with RESULT_CANCELED; the test then expects an error on screen,
        // no started service and the DISCONNECTED state.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        compose.onNodeWithText(text(app, "android.error.permission")).assertExists()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(VpnState.DISCONNECTED, TurnVpnService.state.value)
    }

    @Test
    fun serviceStartExtrasAndFailures() {
        // The classic START: legacy TURN config, its relay addresses kept off the tunnel, only the
        // listed apps inside it.
        val legacy = """{"peerAddr":"127.0.0.1:51820","wgPrivateKey":"k","wgPublicKey":"p","wgAddress":"10.7.0.2/32"}"""
        // A direct ACTION_START with every extra set. This test never signs in, so only these
        // extras decide the tunnel.
        val start = Intent(TurnVpnService.ACTION_START)
            .putExtra("config_json", legacy)
            .putExtra("turn_ips", arrayOf("127.0.0.7"))
            .putExtra("api_ips", arrayOf("127.0.0.8"))
            .putExtra("wg_address", "10.7.0.2/32")
            .putExtra("dns", "1.1.1.1")
            .putExtra("mtu", 1280)
            .putExtra("per_app_enabled", true)
            .putExtra("per_app_bypass", false)
            .putExtra("per_app_list", arrayOf("org.example.browser"))
        ShadowVpnService.setPrepareResult(null)
        runService(start, VpnState.CONNECTED)
        // The legacy TURN config runs in the "vpn" engine, whereas the vless route in the connect
        // test ran in "sing-box".
        assertEquals("vpn", ShadowRenleno.engine())
        val tun = ShadowVpnServiceBuilder.last()
        // The turn_ips and api_ips entries each become a /32 excluded route, in that order.
        assertEquals(listOf("127.0.0.7/32", "127.0.0.8/32"), tun.excluded)
        // With per_app_enabled on and per_app_bypass off, the list becomes the allowed apps rather
        // than the disallowed ones.
        assertEquals(listOf("org.example.browser"), tun.allowed)
        assertEquals(listOf("1.1.1.1"), tun.dns)
        assertEquals(1280, tun.mtu)
        stopVpn()

        // A config the core refuses ends disconnected with the error, in the flow and the broadcast.
        runService(Intent(start).putExtra("config_json", """{"protocol":"vless"}"""), VpnState.DISCONNECTED)
        assertEquals(text(app, "android.error.connect"), TurnVpnService.error.value)
        // The last STATE_CHANGED broadcast carries both the DISCONNECTED state and the same error
        // text as the flow.
        val last = shadowOf(app).broadcastIntents.last { it.action == "space.madvpn.mobile.STATE_CHANGED" }
        assertEquals("DISCONNECTED", last.getStringExtra("state"))
        assertEquals(text(app, "android.error.connect"), last.getStringExtra("error"))
        assertNull(ShadowRenleno.engine())

        // Quick connect without any route.
        runService(Intent(TurnVpnService.ACTION_QUICK_CONNECT), VpnState.DISCONNECTED)
        assertEquals(text(app, "error.no.route"), TurnVpnService.error.value)

        // The permission was taken back: no interface.
        ShadowVpnService.setPrepareResult(Intent())
        runService(start, VpnState.DISCONNECTED)
        assertEquals(text(app, "android.error.permission"), TurnVpnService.error.value)
        assertTrue(VpnService.prepare(app) != null)
    }

    @Test
    fun deviceWithoutUsableRouteShowsRoutesError() {
        // A route of an unknown protocol and one without its protocol's config.
        val vm = signIn(listOf(
            AccountServer.Route("xx", "Nowhere", "carrier-pigeon", "{}"),
            AccountServer.Route("vl", "DE Bare", "vless", """{"address":"127.0.0.1:1"}"""),
        ))
        // Neither route is kept: one has an unknown protocol and the vless one has no vlessConfig,
        // so the server list is empty.
        assertTrue(vm.ui.value.config.servers.isEmpty())
        compose.onNodeWithText(text(app, "error.routes")).performScrollTo().assertExists()
        compose.onNodeWithText(text(app, "routes.empty")).performScrollTo().assertExists()
    }

    @Test
    fun appsSheetChoosesAppsThatBypassTheTunnel() {
        // Two launcher activities are registered so the apps sheet has something to list and
        // filter.
        listOf("org.example.browser" to "Browser", "org.example.maps" to "Maps").forEach { (pkg, label) ->
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    // The ActivityInfo carries its package on the activity and on its
                    // ApplicationInfo as well.
                    activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
                    nonLocalizedLabel = label
                },
            )
        }
        signIn()
        compose.onNode(hasContentDescription(text(app, "settings.title"))).performClick()
        compose.onNodeWithText(text(app, "android.apps.title")).performScrollTo().performClick()
        // Typing "bro" keeps Browser and hides Maps.
        compose.onNode(hasSetTextAction()).performTextInput("bro")
        compose.onNodeWithText("Maps").assertDoesNotExist()
        compose.onNodeWithText("Browser").performClick()
        // The choice is stored as soon as the row is clicked, with no extra save step, and it
        // turns on per-app mode in bypass form.
        val config = VpnConfig.load(app)
        assertEquals(listOf("org.example.browser"), config.perAppList)
        assertTrue(config.perAppEnabled && config.perAppBypass)

        // The next tunnel leaves the chosen app (and this one) outside.
        ShadowVpnService.setPrepareResult(null)
        runService(Intent(TurnVpnService.ACTION_QUICK_CONNECT), VpnState.CONNECTED)
        // The tunnel's disallowed list holds the chosen app followed by this app's own package.
        assertEquals(listOf("org.example.browser", app.packageName), ShadowVpnServiceBuilder.last().disallowed)
    }
}
