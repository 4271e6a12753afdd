/*
 * Renders the VPN settings screen as a scrolling column of cards, and hands every change and
 * navigation step back to the caller through callbacks. Settings changes are sent as updater
 * lambdas through onConfigUpdate, and the switches show whatever config the caller passes in, so
 * the screen holds no copy of its own. Export and import go through the system clipboard as JSON.
 * Export reads the stored AppConfig. Import tries AppConfig first and falls back to the legacy
 * VpnConfig format, so the two paths write to different places.
 */
package com.lanbetor.vpn.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanbetor.vpn.R
import com.lanbetor.vpn.data.MaxAuthService
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextSecondary
import com.lanbetor.vpn.ui.theme.TextTertiary

/**
 * onConfigUpdate receives a function from VpnConfig to VpnConfig rather than a finished value, so
 * each update is built from whatever config the caller passes into the lambda and not from the
 * config parameter captured when this composition ran.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    config: VpnConfig,
    onConfigUpdate: ((VpnConfig) -> VpnConfig) -> Unit,
    onBack: () -> Unit,
    onConfigClick: () -> Unit,
    onOpenAppSelector: () -> Unit,
    onMaxLogin: () -> Unit = {}
) {
    // The composition's Context is used for the clipboard service, the toasts and AppConfig load
    // and save in the button handlers below.
    val context = LocalContext.current
    var maxLoggedIn by remember { mutableStateOf(MaxAuthService.isLoggedIn(context)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // A tint of Color.Unspecified tells Compose to draw the vector with its
                        // own colours instead of tinting it with the current content colour.
                        Icon(
                            Icons.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkBackground,
                    titleContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // -- Server Config --
            OutlinedButton(
                onClick = onConfigClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                // As with the back arrow, the icon keeps its own colours because no tint is
                // applied.
                Icon(Icons.Filled.Dns, null, Modifier.size(18.dp), tint = Color.Unspecified)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.conf_btn))
            }

            // -- MAX --
            VpnCard("MAX-маршрут", Icons.Filled.Info) {
                // This card only shows fixed text and reads no state, so nothing here depends on
                // the login status.
                Text(
                    text = "MaxAuthService не настроен. Добавьте maxApiId, maxApiKey и maxSessionId в настройках приложения.",
                    style = MaterialTheme.typography.bodySmall,
                    color = TextTertiary
                )
            }

            // -- Per-App --
            VpnCard("Приложения", Icons.Filled.Apps) {
                // Toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Раздельное туннелирование",
                        color = TextSecondary
                    )
                    // The switch shows config.perAppEnabled as passed in, so its position changes
                    // only after the caller applies the update and recomposes with the new config;
                    // the copy touches no other field.
                    Switch(
                        checked = config.perAppEnabled,
                        onCheckedChange = { newVal ->
                            onConfigUpdate { it.copy(perAppEnabled = newVal) }
                        }
                    )
                }

                // Hiding the mode and app-list controls only changes what is shown: perAppBypass
                // and perAppList stay in the config as they were, so turning the switch back on
                // restores the earlier choices.
                AnimatedVisibility(config.perAppEnabled) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Mode
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Режим обхода",
                                color = TextSecondary
                            )
                            // This switch also goes through onConfigUpdate and copies only
                            // perAppBypass, so the app list is kept when the mode flips.
                            Switch(
                                checked = config.perAppBypass,
                                onCheckedChange = { newVal ->
                                    onConfigUpdate { it.copy(perAppBypass = newVal) }
                                }
                            )
                        }
                        // The hint follows the mode. With perAppBypass true the listed apps skip
                        // the VPN; with false, only the listed apps are routed through it, so both
                        // modes share one list.
                        Text(
                            if (config.perAppBypass) "Выбранные приложения обходят VPN"
                            else "Только выбранные приложения идут через VPN",
                            style = MaterialTheme.typography.bodySmall,
                            color = TextTertiary
                        )

                        OutlinedButton(
                            onClick = onOpenAppSelector,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Icon(Icons.Filled.FormatListBulleted, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(8.dp))
                            // The label shows a count once apps are chosen: a list of 3 packages
                            // reads "Выбрано: 3", while an empty list shows the prompt to pick
                            // apps.
                            Text(
                                if (config.perAppList.isEmpty()) "Выбрать приложения"
                                else "Выбрано: ${config.perAppList.size}"
                            )
                        }
                    }
                }
            }

            // -- Config Export/Import --
            VpnCard("Конфигурация", Icons.Filled.Settings) {
                // Copy exports what AppConfig.load returns from storage, not the config parameter,
                // so unsaved per-app toggles appear in the JSON only if the caller has persisted
                // them there.
                Text(
                    "Экспорт всех серверов и настроек в JSON, или импорт из буфера обмена.",
                    style = MaterialTheme.typography.bodySmall,
                    color = TextTertiary
                )

                // Both buttons use weight(1f), so after the 12dp gap they split the row width
                // equally. Import reads only the first clipboard item; an empty clipboard or an
                // item with no text does nothing and shows no toast.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Copy
                    OutlinedButton(
                        onClick = {
                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val appConfig = AppConfig.load(context)
                            val json = GsonBuilder().setPrettyPrinting().create().toJson(appConfig)
                            cm.setPrimaryClip(ClipData.newPlainText("lanbetor_config", json))
                            Toast.makeText(context, "Конфиг скопирован", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp), tint = Color.Unspecified)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.conf_copy))
                    }

                    // Import
                    OutlinedButton(
                        onClick = {
                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = cm.primaryClip
                            val text = clip?.getItemAt(0)?.text?.toString()
                            if (text != null) {
                                // The try block also wraps AppConfig.save and the toast, so an
                                // exception from saving ends up in the legacy fallback in the
                                // catch branch, just like a parse failure.
                                try {
                                    // Try new format first (AppConfig)
                                    val appConfig = Gson().fromJson(text, AppConfig::class.java)
                                    // A parsed AppConfig is accepted only when it has at least one
                                    // server. Gson returns null for empty input, and JSON whose
                                    // servers list is empty falls through to the legacy parser
                                    // instead of overwriting the stored servers.
                                    if (appConfig != null && appConfig.servers.isNotEmpty()) {
                                        // The new format is written straight to storage with
                                        // AppConfig.save and bypasses onConfigUpdate, so this path
                                        // leaves the config parameter unchanged.
                                        AppConfig.save(context, appConfig)
                                        // The count comes from the imported list, for example
                                        // "Импортировано 4 серверов!" for four servers.
                                        Toast.makeText(context, "Импортировано ${appConfig.servers.size} серверов!", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // Fallback to old format (VpnConfig)
                                        val newConfig = VpnConfig.fromJSON(text)
                                        // A legacy config is applied through a lambda that ignores
                                        // its argument, so it replaces the whole current
                                        // VpnConfig, per-app settings included.
                                        if (newConfig != null) {
                                            onConfigUpdate { newConfig }
                                            Toast.makeText(context, "Legacy конфиг импортирован!", Toast.LENGTH_SHORT).show()
                                        } else {
                                            Toast.makeText(context, "Нет валидного конфига в буфере", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Try old format on error
                                    val newConfig = VpnConfig.fromJSON(text)
                                    // Any exception from the new-format attempt ends here, and the
                                    // same legacy parse and replacement run as in the else branch
                                    // above.
                                    if (newConfig != null) {
                                        onConfigUpdate { newConfig }
                                        Toast.makeText(context, "Legacy конфиг импортирован!", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // The toast reports that the clipboard held neither
                                        // format.
                                        Toast.makeText(context, "Нет валидного конфига в буфере", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Icon(Icons.Filled.ContentPaste, null, Modifier.size(16.dp), tint = Color.Unspecified)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.conf_import_v2))
                    }
                }
            }

            // -- About --
            VpnCard("О приложении", Icons.Filled.Info) {
                // The about text comes from string resources, and an 18sp line height gives the
                // small body text room between lines.
                Text(
                    text = stringResource(R.string.about_tech),
                    style = MaterialTheme.typography.bodySmall,
                    color = TextTertiary,
                    lineHeight = 18.sp
                )
            }

            // The extra 40dp at the bottom, on top of the column's 20dp spacing, keeps the last
            // card clear of the screen edge when scrolled to the end.
            Spacer(Modifier.height(40.dp))
        }
    }
}
