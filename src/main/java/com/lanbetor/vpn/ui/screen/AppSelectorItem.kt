/*
 * Draws one row of an app picker inside a lazy list, showing the entry at the given index with its
 * icon, label, package name and a checkbox. Selection is a shared snapshot list of package names,
 * and the row reads it to decide whether it is checked, so a change to that list recomposes the
 * affected rows. Clicks on the whole row and on the checkbox are passed to two separate action
 * objects, each given that same list and entry.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextTertiary

class AppSelectorItem(
    private val items: List<AppEntry>,
    private val selected: SnapshotStateList<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
            // index must be in range for items, since nothing here checks it.
            val app = items[index]
            val isChecked = selected.contains(app.packageName)
            // Keyed on isChecked as well as app, so the row's click action is rebuilt whenever the
            // checked state flips and never holds an old value; the checkbox action below is keyed
            // on app alone.
            val onToggle = remember(isChecked, app) {
                AppSelectorToggleAction(isChecked, selected, app)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    bitmap = app.icon.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // Weight 1 gives the text column all the width left between the 40dp icon, the
                // 12dp spacer and the checkbox.
                Column(modifier = Modifier.weight(1f)) {
                    // System apps are marked with a "** " prefix
                    Text(
                        text = if (app.isSystem) "** ${app.name}" else app.name,
                        color = TextPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = app.packageName,
                        color = TextTertiary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                val onCheckedChange = remember(app) {
                    AppSelectorCheckChange(selected, app)
                }
                Checkbox(
                    checked = isChecked,
                    onCheckedChange = onCheckedChange
                )
            }
    }
}
