/*
 * Lets the user pick installed apps by package name. The incoming list seeds a local snapshot list
 * that the rows change, and the app list is loaded once on IO while a spinner shows. The final
 * selection goes out through a disposable effect when the screen leaves composition. The top bar
 * title counts the snapshot list, so it updates on every toggle.
 */
package com.lanbetor.vpn.ui.screen

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.VpnPurple
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Installed apps with a checkbox each. The choice is edited locally and handed to
 * onSelectionChanged once, when the screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSelectorScreen(
    selected: List<String>,
    onSelectionChanged: (List<String>) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Seeded from selected on the first composition only; after that, this list (not the
    // parameter) is what the rows change and the title counts.
    val selection = remember { selected.toMutableStateList() }
    // Labels and icons are loaded off the main thread; null while loading.
    var apps by remember { mutableStateOf<List<AppEntry>?>(null) }
    // Keyed on Unit, so the load runs once per entry into composition. The PackageManager work
    // runs on Dispatchers.IO, and assigning apps afterwards triggers recomposition.
    LaunchedEffect(Unit) {
        apps = withContext(Dispatchers.IO) { installedApps(context) }
    }
    // Keyed on Unit, so SelectionDisposable receives the onSelectionChanged of the first
    // composition together with the shared selection list.
    DisposableEffect(Unit) { SelectionDisposable(onSelectionChanged, selection) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Приложения (${selection.size})", color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        val list = apps
        if (list == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = VpnPurple)
            }
        } else {
            // The row content is rebuilt only when a new app list arrives; every rebuild shares
            // the same selection list.
            val row = remember(list) { AppSelectorItem(list, selection) }
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // Rows are keyed by package name, so each row keeps its identity by package rather
                // than by position.
                items(list.size, key = ItemKeyAt({ it.packageName }, list)) { index -> row(this, index) }
            }
        }
    }
}

// Every installed app but this one, system apps included, sorted by label ignoring case.
private fun installedApps(context: Context): List<AppEntry> {
    val pm = context.packageManager
    // Each icon is turned into a 96×96 bitmap here, off the main thread. isSystem tests the
    // FLAG_SYSTEM bit; for example, flags 0x81 gives true because bit 0x1 is set.
    return pm.getInstalledApplications(0)
        .filter { it.packageName != context.packageName }
        .map { info ->
            AppEntry(
                name = info.loadLabel(pm).toString(),
                packageName = info.packageName,
                icon = info.loadIcon(pm).toBitmap(96, 96),
                isSystem = info.flags and ApplicationInfo.FLAG_SYSTEM != 0,
            )
        }
        .sortedBy { it.name.lowercase() }
}
