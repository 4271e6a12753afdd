/*
 * Shows the add-scene form inside an animated visibility scope, passing each submitted scene to
 * onAddScene and then setting the shared showAdd flag to false.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.Scene
import com.lanbetor.vpn.data.model.Server

internal class ScenesSectionAddContent(
    private val servers: List<Server>,
    private val groups: List<ProxyGroup>,
    private val onAddScene: (Scene) -> Unit,
    private val showAdd: MutableState<Boolean>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Keyed only on onAddScene, so the wrapper keeps the same identity across recompositions
        // until that callback changes.
        val onAdd = remember(onAddScene) {
            { scene: Scene -> onAddScene(scene); showAdd.value = false }
        }
        AddSceneForm(servers, groups, onAdd)
    }
}
