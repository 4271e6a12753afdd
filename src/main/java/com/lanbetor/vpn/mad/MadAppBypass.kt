/*
 * Shows launchable apps filtered by a search field and keeps a local copy of VpnConfig in Compose
 * state. Each tap rewrites that copy and saves it at once, so the checkboxes and storage stay in
 * step. Both the app list and the config are read once, when this composable enters composition.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanbetor.vpn.data.VpnConfig

/**
 * The "apps" sheet: launchable apps with a search field; the checked ones bypass the VPN. The
 * choice is saved in VpnConfig's per-app settings, which TurnVpnService reads on connect.
 */
@Composable
internal fun MadAppBypass() {
    val context = LocalContext.current
    // Apps installed while the sheet is open do not appear until it is composed again.
    val apps = remember { launchableApps(context) }
    // Changes that another screen writes to VpnConfig while this sheet is open are not picked up,
    // and the next tap saves over them.
    var config by remember { mutableStateOf(VpnConfig.load(context)) }
    var query by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        Text(t("android.apps.title"), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = MadPalette.ink)
        Text(t("android.apps.detail"), color = MadPalette.muted, lineHeight = 24.sp)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(t("android.search")) },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
        )
        // Matches the label or the package name, ignoring case.
        val shown = apps.filter { (pkg, label) ->
            label.contains(query.trim(), true) || pkg.contains(query.trim(), true)
        }
        // Shown when no app matches the query, or when launchableApps returned none.
        if (shown.isEmpty()) Text(t("android.no.apps"), color = MadPalette.muted)
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
            // Rows are keyed by package name, so each row keeps its identity as the filter adds
            // and removes entries.
            items(shown, key = { it.first }) { (pkg, label) ->
                val checked = config.perAppEnabled && config.perAppBypass && pkg in config.perAppList
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Checking an app turns on bypass mode; the list keeps only bypassed apps.
                        val list = if (checked) config.perAppList - pkg
                            else (if (config.perAppBypass) config.perAppList else emptyList()) + pkg
                        config = config.copy(perAppEnabled = list.isNotEmpty(), perAppBypass = true, perAppList = list)
                        VpnConfig.save(context, config)
                    }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange is null, so taps are handled only by the row's clickable.
                    Checkbox(checked, onCheckedChange = null, colors = CheckboxDefaults.colors(checkedColor = MadPalette.violet))
                    Column(Modifier.padding(start = 12.dp)) {
                        Text(label, fontSize = 16.sp, color = MadPalette.ink)
                        Text(pkg, fontSize = 12.sp, color = MadPalette.muted)
                    }
                }
            }
        }
    }
}
