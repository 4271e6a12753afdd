/*
 * Renders the scene list for a settings section, with an enable switch, name, conditions, action
 * and delete button per scene, plus an add-scene area. Each scene row reports user actions only
 * through the id-based callbacks. The `showAdd` state drives both the animated add form and the
 * add button, so setting it to true swaps the button for the form. The same state holder is handed
 * to the add content along with the server and group lists.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.Scene
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextTertiary
import com.lanbetor.vpn.ui.theme.VpnCyan

/**
 * Owns no scene state. Both the list and the enabled flags come from the caller, so changes appear
 * only after the caller recomposes with new data.
 */
internal class ScenesSectionVisibleContent(
    private val scenes: List<Scene>,
    private val onToggleScene: (String) -> Unit,
    private val onDeleteScene: (String) -> Unit,
    private val showAdd: MutableState<Boolean>,
    private val servers: List<Server>,
    private val groups: List<ProxyGroup>,
    private val onAddScene: (Scene) -> Unit
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            scenes.forEach { scene ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The new checked value is discarded and only the scene id is passed on. The
                    // switch stays as it is until the caller supplies a scene with a changed
                    // `enabled`.
                    Switch(
                        checked = scene.enabled,
                        onCheckedChange = { onToggleScene(scene.id) },
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    // `weight(1f)` takes the width left over after the switch and spacer, which
                    // keeps the delete button pinned to the row's end.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        // A name that is empty or only whitespace shows the fixed placeholder
                        // label instead.
                        Text(
                            text = scene.name.ifBlank { "Без имени" },
                            color = TextPrimary,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Each condition renders as its type's enum name, a colon and its value,
                        // joined by commas. For example, two conditions become "A: x, B: y". An
                        // empty list yields an empty text line.
                        Text(
                            text = scene.conditions.joinToString(", ") { "${it.type.name}: ${it.value}" },
                            color = TextTertiary,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Text(
                            text = "→ ${scene.action.type.name}",
                            color = VpnCyan,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    IconButton(onClick = { onDeleteScene(scene.id) }, modifier = Modifier.size(28.dp)) {
                        Icon(Icons.Default.Delete, null, tint = TextTertiary, modifier = Modifier.size(16.dp))
                    }
                }
            }
            // The explanatory hint replaces the list only when there are no scenes at all.
            if (scenes.isEmpty()) {
                Text(
                    "Сцены автоматически переключают VPN по условиям (WiFi SSID, время, тип сети).",
                    color = TextTertiary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(4.dp))
            // The form is visible exactly while `showAdd` is true.
            AnimatedVisibility(showAdd.value) {
                with(ScenesSectionAddContent(servers, groups, onAddScene, showAdd)) { invoke() }
            }
            // Hidden while the form is open. Tapping it flips the shared state, which hides the
            // button and animates the form in.
            if (!showAdd.value) {
                TextButton(onClick = { showAdd.value = true }) {
                    Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Добавить сцену", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }

}
