/*
 * Hosts a Compose screen and connects it to the platform. The view model is given callbacks for
 * launching the system VPN-consent dialog and for opening links. Its state flows, plus the
 * service's connection time and traffic, are collected and passed to MadApp together with a bundle
 * of actions. A launcher-shortcut toggle action is handled both on a fresh start in onCreate and
 * in onNewIntent, and the action is then reset to MAIN so it fires only once. Shortcuts and
 * widgets are refreshed on each creation, and onResume forwards to the view model.
 */
package com.lanbetor.vpn

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lanbetor.vpn.mad.MadActions
import com.lanbetor.vpn.mad.MadApp
import com.lanbetor.vpn.mad.MadViewModel
import com.lanbetor.vpn.mad.text
import com.lanbetor.vpn.receiver.VpnShortcuts
import com.lanbetor.vpn.service.TurnVpnService
import com.lanbetor.vpn.widget.VpnWidgetProvider

/**
 * Главная Activity: Compose-UI, запрос VPN-разрешения и открытие ссылок в Custom Tab.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate; the result callback, onResume and onNewIntent all check isInitialized
     * before touching it.
     */
    private lateinit var vm: MadViewModel

    /** Результат системного запроса VPN-разрешения: разрешил — подключаемся, отказал — сообщаем модели. */
    private val permission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (!this::vm.isInitialized) return@registerForActivityResult
        // RESULT_OK means the user accepted the VPN consent dialog, so the view model goes on to
        // connect; any other code, including a cancelled dialog, is reported as a denial.
        if (result.resultCode == RESULT_OK) {
            vm.connect()
            return@registerForActivityResult
        }
        vm.permissionDenied()
    }

    /** Запрос разрешения на уведомления; результат не используется. */
    private val notifications = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        // ViewModelProvider returns the same instance across configuration changes, so both
        // callbacks are reassigned on every creation to point at this activity's launcher and
        // method rather than a destroyed activity's.
        vm = ViewModelProvider(this)[MadViewModel::class.java].apply {
            requestPermission = { intent -> permission.launch(intent) }
            openBrowser = ::openBrowser
        }
        // A launcher shortcut that starts the activity toggles once too; a recreation does not.
        if (savedInstanceState == null && intent.action == "space.madvpn.mobile.TOGGLE") {
            // Rewriting the action means any later read of this intent no longer sees the toggle
            // request.
            intent.action = Intent.ACTION_MAIN
            vm.toggle()
        }
        // Обновить ярлыки лаунчера и виджеты.
        VpnShortcuts.update(this)
        VpnWidgetProvider.updateAll(this)
        setContent {
            val ui by vm.ui.collectAsState()
            val vpn by vm.vpn.collectAsState()
            val vpnError by vm.vpnError.collectAsState()
            val connectedSince by TurnVpnService.connectedSince.collectAsState()
            val traffic by TurnVpnService.traffic.collectAsState()

            // Runs whenever restoring changes; only the true case calls restored, so null or false
            // do nothing.
            LaunchedEffect(ui.restoring) { if (ui.restoring == true) vm.restored() }

            LaunchedEffect(vpn) {
                // Below Android 13 notifications need no runtime permission, so granted is true
                // there. Otherwise the grant is checked each time the vpn state changes, and the
                // permission is requested again while it is still missing.
                val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
                if (!granted) notifications.launch(Manifest.permission.POST_NOTIFICATIONS)
            }

            // MadActions takes its arguments by position, so their order matters. The lambdas
            // after diagnostics pin a widget, open VPN settings, open language settings and share
            // a report.
            MadApp(
                ui = ui,
                vpn = vpn,
                vpnError = vpnError,
                connectedSince = connectedSince,
                traffic = traffic,
                actions = MadActions(
                    vm::sendEmail, vm::verifyEmail, vm::changeEmail, vm::startTelegram,
                    vm::cancelTelegram, vm::refreshAccess, vm::selectDevice,
                    { vm.toggle() },
                    vm::chooseRoute, vm::favorite, vm::checkRoutes, vm::logout,
                    ::openBrowser,
                    vm::diagnostics,
                    {
                        val widgets = AppWidgetManager.getInstance(this)
                        // Pinning needs API 26 and a launcher that supports it; otherwise a long
                        // toast shows the widget detail text instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && widgets.isRequestPinAppWidgetSupported) {
                            widgets.requestPinAppWidget(ComponentName(this, VpnWidgetProvider::class.java), null, null)
                        } else {
                            Toast.makeText(this, text(this, "android.widget.detail"), Toast.LENGTH_LONG).show()
                        }
                    },
                    {
                        // If opening the settings throws, for example because nothing handles the
                        // intent, the failure is swallowed and nothing happens.
                        try { startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) } catch (_: Throwable) {}
                    },
                    {
                        // From Android 13 the per-app language page for this package is opened;
                        // earlier versions fall back to the system locale settings.
                        try {
                            startActivity(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                    Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.parse("package:$packageName"))
                                else Intent(Settings.ACTION_LOCALE_SETTINGS),
                            )
                        } catch (_: Throwable) {}
                    },
                    { report ->
                        startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report),
                                "Example VPN",
                            ),
                        )
                    },
                ),
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // resume is forwarded only once onCreate has set vm.
        if (this::vm.isInitialized) vm.resume()
    }

    /** Ярлык лаунчера переключает VPN. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this new intent, so later reads see the reset action
        // rather than the old launch intent.
        setIntent(intent)
        if (intent.action == "space.madvpn.mobile.TOGGLE" && this::vm.isInitialized) {
            // Действие сбрасывается, чтобы команда переключения сработала один раз.
            intent.action = Intent.ACTION_MAIN
            vm.toggle()
        }
    }

    /**
     * Открывает ссылку в Custom Tab только для https и доверенных хостов;
     * если браузера нет — показывает тост.
     */
    private fun openBrowser(raw: String) {
        val uri = Uri.parse(raw)
        // Only https links whose host is one of the two listed pass. For example, an http link, or
        // an https link to any other host, returns without doing anything.
        val ok = uri.scheme == "https" && uri.host in listOf("vpn-service.example", "oauth.telegram.org")
        if (!ok) return
        try {
            // launchUrl throws when no app can open the link; that case is reported with a toast
            // instead.
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(this, uri)
        } catch (_: Exception) {
            Toast.makeText(this, text(this, "android.no.browser"), Toast.LENGTH_LONG).show()
        }
    }
}
