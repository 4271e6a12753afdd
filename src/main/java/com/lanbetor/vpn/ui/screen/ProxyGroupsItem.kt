package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyGroup

/**
 * Edits go through onUpdateConfig as transforms of the config they receive, not of the appConfig
 * captured here.
 */
internal class ProxyGroupsItem(val appConfig: AppConfig, val onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit, private val showAddGroup: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(`$this$item`: LazyItemScope) {
        val groupsToUse = appConfig.proxyGroups
        val serversToUse = appConfig.servers
        val isAddGroupShown: Boolean = showAddGroup.value
        val onToggleAddGroup: () -> Unit = ({
            showAddGroup.value = !showAddGroup.value
        })
        // Appends without an id check, so a repeated id yields two groups. The add form is then
        // hidden.
        val onAddGroup: (newGroup: ProxyGroup) -> Unit = { newGroup: ProxyGroup ->
            onUpdateConfig({ config: AppConfig -> config.copy(proxyGroups = config.proxyGroups + newGroup) })
            showAddGroup.value = false
        }
        // Removes every group with this id. An unknown id leaves the list unchanged.
        val onDeleteGroup: (groupId: String) -> Unit = { groupId: String ->
            onUpdateConfig({ config: AppConfig -> config.copy(proxyGroups = config.proxyGroups.filter { g: ProxyGroup -> g.id != groupId }) })
        }
        ProxyGroupsSection(
            groupsToUse,
            serversToUse,
            isAddGroupShown,
            onToggleAddGroup,
            onAddGroup,
            onDeleteGroup,
        )
    }
}
