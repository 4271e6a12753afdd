/*
 * Returns row content that shows a small spinner while ui.busy is true, or a refresh icon
 * otherwise, followed by a localized label and a trailing open-in-new icon.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun MadSettingsRefresh(ui: MadUiState): @Composable RowScope.() -> Unit = {
                    if (ui.busy) {
                        // The spinner and the icon are both 14 dp, so the label stays in place
                        // when busy toggles.
                        CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(14.dp))
                    }
                    Text(t("account.refresh"), modifier = Modifier.padding(start = 8.dp).weight(1f), fontSize = 12.sp, textAlign = TextAlign.Start)
                    Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null, modifier = Modifier.size(12.dp))
}
