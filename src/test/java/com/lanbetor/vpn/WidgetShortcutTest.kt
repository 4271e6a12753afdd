/*
 * Checks the home-screen widgets, the VPN toggle activity and the dynamic launcher shortcut under
 * Robolectric. Each test saves one route to AppConfig, then drives TurnVpnService through
 * runService, which starts the service with the intent the app sent and waits for the broadcast of
 * the final state. Afterwards it reads the widget views and the shortcut labels.
 * ShadowVpnService.setPrepareResult decides whether VPN permission counts as granted (null) or
 * still needed (an Intent). stopVpn in tearDown leaves the process-wide tunnel disconnected for
 * the next test.
 */
package com.lanbetor.vpn

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.vpn.data.VpnState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.VLESSConfig
import com.lanbetor.vpn.mad.text
import com.lanbetor.vpn.service.TurnVpnService
import com.lanbetor.vpn.widget.MadDashboardWidget
import com.lanbetor.vpn.widget.VpnWidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class WidgetShortcutTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * This is the shadow of the widget manager, used both to create widgets and to read their
     * rendered views.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @After
    fun tearDown() = stopVpn()

    /**
     * Saves one VLESS server with id "de" and makes it active; the route and ping checks below
     * expect this server.
     */
    private fun saveRoute() = AppConfig.save(
        app,
        AppConfig(
            servers = listOf(
                Server(id = "de", name = "DE Frankfurt", address = "127.0.0.1:8443", proto = ProxyProtocol.VLESS,
                    vlessConfig = VLESSConfig(uuid = "0f4e7a1c-5d6b-4c2a-9e8f-1a2b3c4d5e6f")),
            ),
            activeServerID = "de",
        ),
    )

    /**
     * Finds the view in the widget's current rendering; the !! fails the test if the layout lacks
     * that view.
     */
    private fun widgetText(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)!!.text.toString()

    /**
     * setup() takes the activity through create, start and resume, so whatever the toggle does has
     * happened by the time this returns.
     */
    private fun toggle() = Robolectric.buildActivity(VpnToggleActivity::class.java).setup().get()

    @Test
    fun widgetsShowStateAndRouteAndToggleWithoutTheApp() {
        saveRoute()
        // Stores a ping of 42, taken now, for route "de", which matches the saved active server,
        // so that the dashboard shows it.
        app.getSharedPreferences("mad_settings", Context.MODE_PRIVATE).edit()
            .putInt("ping", 42).putLong("ping_time", System.currentTimeMillis()).putString("ping_route", "de").apply()
        val plain = widgets.createWidget(VpnWidgetProvider::class.java, R.layout.widget_vpn)
        val dashboard = widgets.createWidget(MadDashboardWidget::class.java, R.layout.widget_dashboard)
        // Robolectric's createWidget leaves the provider info out, which picks the layout.
        widgets.putWidgetInfo(dashboard, AppWidgetProviderInfo().apply { provider = ComponentName(app, MadDashboardWidget::class.java) })
        // Renders every widget again; their views are read right after.
        VpnWidgetProvider.updateAll(app)
        assertEquals(text(app, "vpn.off"), widgetText(plain, R.id.widget_status))
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA Germany Frankfurt", widgetText(plain, R.id.widget_route))
        // The dashboard's ping line is the routes.tcp.latency text filled with the stored 42.
        assertEquals(text(app, "routes.tcp.latency", 42), widgetText(dashboard, R.id.widget_ping))

        // The widget's toggle connects without showing the app, and the widgets follow.
        ShadowVpnService.setPrepareResult(null)
        // With permission granted, the toggle finishes at once and starts the service instead of
        // an activity.
        assertTrue(toggle().isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        val connect = shadowOf(app).nextStartedService
        // The toggle only requests the service; runService then delivers that intent and waits for
        // CONNECTED.
        assertEquals(TurnVpnService.ACTION_QUICK_CONNECT, connect.action)
        runService(connect, VpnState.CONNECTED)
        assertEquals(text(app, "vpn.on"), widgetText(plain, R.id.widget_status))
        // Both widget kinds show the new state with no further updateAll call.
        assertEquals(text(app, "vpn.on"), widgetText(dashboard, R.id.widget_status))

        // Toggling while connected sends ACTION_STOP.
        toggle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(TurnVpnService.ACTION_STOP, stop.action)
        runService(stop, VpnState.DISCONNECTED)
        assertEquals(text(app, "vpn.off"), widgetText(plain, R.id.widget_status))

        // Without the VPN permission the toggle opens the app instead.
        ShadowVpnService.setPrepareResult(Intent())
        assertTrue(toggle().isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // No service may be started in this case.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun shortcutFollowsStateAndTogglesThroughMainActivity() {
        resetViewModelFactory()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        saveRoute()
        ShadowVpnService.setPrepareResult(null)
        runService(Intent(TurnVpnService.ACTION_QUICK_CONNECT), VpnState.CONNECTED)
        // single() requires exactly one dynamic shortcut. While connected, its label offers to
        // disconnect.
        val shortcut = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.single()
        assertEquals(text(app, "shortcut.disconnect"), shortcut.shortLabel.toString())
        assertEquals("space.madvpn.mobile.TOGGLE", shortcut.intent!!.action)
        assertEquals(MainActivity::class.java.name, shortcut.intent!!.component?.className)

        // The launcher delivers the shortcut's intent to the running activity, which toggles once.
        main.newIntent(shortcut.intent)
        val stop = shadowOf(app).nextStartedService
        assertEquals(TurnVpnService.ACTION_STOP, stop.action)
        // The activity's own intent is still ACTION_MAIN after newIntent, so the toggle intent did
        // not replace it.
        assertEquals(Intent.ACTION_MAIN, main.get().intent.action)
        runService(stop, VpnState.DISCONNECTED)
        // The shortcut is rebuilt after the disconnect and now offers to connect.
        val after = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.single()
        assertEquals(text(app, "shortcut.connect"), after.shortLabel.toString())

        // With the app not running, the shortcut's intent creates the activity, which toggles too.
        // No routes are left for the signed-out start to clear, so only the toggle stops the tunnel.
        runService(Intent(TurnVpnService.ACTION_QUICK_CONNECT), VpnState.CONNECTED)
        // The empty config is saved after connecting, so the tunnel is still up when the activity
        // below starts.
        AppConfig.save(app, AppConfig())
        // A copy of the shortcut's intent launches a new MainActivity, and setup() runs its
        // creation, where the toggle fires.
        Robolectric.buildActivity(MainActivity::class.java, Intent(shortcut.intent)).setup()
        // With ?.action, a missing service start fails as a mismatch against ACTION_STOP rather
        // than as an exception.
        assertEquals(TurnVpnService.ACTION_STOP, shadowOf(app).nextStartedService?.action)
    }
}
