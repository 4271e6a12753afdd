/*
 * Runs the classic app flow in one activity. A remembered enum picks which of six Compose screens
 * is drawn, and every screen reads and writes through one VpnViewModel. The view model's flows are
 * collected as Compose state, so a screen redraws whenever one of them emits. When the view model
 * needs the system VPN consent, it calls onRequestVpnPermission; the activity launches that intent
 * and reports a granted result through onVpnPermissionGranted. One back lambda serves both the
 * system back gesture and each screen's back button.
 */
package com.lanbetor.vpn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import com.lanbetor.vpn.ui.screen.AppSelectorScreen
import com.lanbetor.vpn.ui.screen.ConfigScreen
import com.lanbetor.vpn.ui.screen.MainScreen
import com.lanbetor.vpn.ui.screen.ServerEditScreen
import com.lanbetor.vpn.ui.screen.ServerListScreen
import com.lanbetor.vpn.ui.screen.SettingsScreen
import com.lanbetor.vpn.ui.theme.LanbetorTheme
import com.lanbetor.vpn.viewmodel.VpnViewModel

/**
 * Классические экраны (главный, серверы, редактор сервера, настройки, конфигурация, приложения)
 * с одной VpnViewModel и запросом VPN-разрешения.
 */
class ClassicActivity : ComponentActivity() {

    /**
     * The current screen is held with remember, not rememberSaveable, so recreating the activity
     * starts again at HOME.
     */
    private enum class Screen { HOME, SERVERS, EDIT, SETTINGS, CONFIG, APPS }

    /**
     * Set in onCreate before any UI exists; the permission callback above dereferences it when a
     * result arrives.
     */
    private lateinit var vm: VpnViewModel

    /** Результат системного запроса VPN-разрешения: разрешил — подключаемся, отказал — ничего. */
    private val permission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) vm.onVpnPermissionGranted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the provider returns the same view model, so the callback is pointed
        // at this activity again.
        vm = ViewModelProvider(this)[VpnViewModel::class.java].apply {
            onRequestVpnPermission = { intent -> permission.launch(intent) }
        }
        setContent {
            LanbetorTheme {
                // Both values live only in this composition and are reset when the activity is
                // recreated.
                var screen by remember { mutableStateOf(Screen.HOME) }
                // null while adding a new server
                var editId by remember { mutableStateOf<String?>(null) }
                // Each collectAsState subscribes for as long as the tree is composed, so every
                // emission recomposes the screens that read the value.
                val state by vm.state.collectAsState()
                val appConfig by vm.appConfig.collectAsState()
                val legacyConfig by vm.legacyConfig.collectAsState()
                val statusMessage by vm.statusMessage.collectAsState()
                val connectedSince by vm.connectedSince.collectAsState()

                // The editor returns to the list, config and app selector to settings, the rest home.
                val back = {
                    screen = when (screen) {
                        Screen.EDIT -> Screen.SERVERS
                        Screen.CONFIG, Screen.APPS -> Screen.SETTINGS
                        else -> Screen.HOME
                    }
                }
                // Disabled on HOME so that system back there falls through to the default
                // behaviour and leaves the activity.
                BackHandler(enabled = screen != Screen.HOME, onBack = back)

                when (screen) {
                    Screen.HOME -> MainScreen(
                        state, appConfig, legacyConfig, statusMessage, connectedSince,
                        onConnect = vm::connect,
                        onDisconnect = vm::disconnect,
                        onServersClick = { screen = Screen.SERVERS },
                        onSettingsClick = { screen = Screen.SETTINGS },
                    )
                    Screen.SERVERS -> ServerListScreen(
                        viewModel = vm,
                        onBack = back,
                        onAddServer = { editId = null; screen = Screen.EDIT },
                        onEditServer = { id -> editId = id; screen = Screen.EDIT },
                    )
                    Screen.EDIT -> {
                        // If editId is null, or the server it names is no longer in appConfig,
                        // existing is null and the editor works as "add". Example: saving a server
                        // that was deleted meanwhile calls addServer.
                        val existing = appConfig.servers.firstOrNull { it.id == editId }
                        ServerEditScreen(
                            existing = existing,
                            onSave = { server ->
                                if (existing != null) vm.updateServer(server) else vm.addServer(server)
                                back()
                            },
                            onBack = back,
                        )
                    }
                    Screen.SETTINGS -> SettingsScreen(
                        config = legacyConfig,
                        onConfigUpdate = { update -> vm.updateConfig(update) },
                        onBack = back,
                        onConfigClick = { screen = Screen.CONFIG },
                        onOpenAppSelector = { screen = Screen.APPS },
                    )
                    // This screen is given no back callback; system back from it goes to SETTINGS
                    // through the BackHandler.
                    Screen.CONFIG -> ConfigScreen(appConfig, onUpdateConfig = { update -> vm.updateAppConfig(update) })
                    // The selection replaces only perAppList in the legacy config and leaves
                    // perAppEnabled and perAppBypass as they are.
                    Screen.APPS -> AppSelectorScreen(
                        selected = legacyConfig.perAppList,
                        onSelectionChanged = { list -> vm.updateConfig { copy(perAppList = list) } },
                        onBack = back,
                    )
                }
            }
        }
    }
}
