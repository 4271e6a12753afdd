/*
 * Shows ScenesSection for one lazy-list item, giving it the scenes, servers and proxy groups from
 * appConfig. Each scene edit is sent to onUpdateConfig as a function of a config, not as a
 * finished copy, so the change is applied to whichever config the caller passes in.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lanbetor.vpn.data.model.AppConfig

private class ScenesItemContent(
    private val appConfig: AppConfig,
    private val onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit,
    private val scenesExpanded: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        ScenesSection(
            appConfig.scenes,
            appConfig.servers,
            appConfig.proxyGroups,
            scenesExpanded.value,
            { scenesExpanded.value = !scenesExpanded.value },
            { sceneId ->
                onUpdateConfig { config ->
                    config.copy(
                        scenes =
                            config.scenes.map {
                                // Every scene whose id matches has its enabled flag flipped. An
                                // unknown id leaves the list unchanged.
                                if (it.id == sceneId) it.copy(enabled = !it.enabled) else it
                            },
                    )
                }
            },
            { sceneId ->
                onUpdateConfig { config ->
                    config.copy(scenes = config.scenes.filter { it.id != sceneId })
                }
            },
            { scene ->
                onUpdateConfig { config -> config.copy(scenes = config.scenes + scene) }
            },
        )
    }
}
