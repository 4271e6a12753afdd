/*
 * Renders the proxy groups as a lazy-list item through ProxyGroupsSection, which also gets the
 * server list. Add and delete events become AppConfig transforms passed to onUpdateConfig. The
 * caller-owned showAddGroup flag decides whether the add form is open.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.ProxyGroup

internal class ProxyGroupsItem(val appConfig: AppConfig, val onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit, private val showAddGroup: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val onToggleAddGroup: () -> Unit = {
            showAddGroup.value = !showAddGroup.value
        }
        // Appends with no id check, then closes the add form by clearing the flag.
        val onAddGroup: (newGroup: ProxyGroup) -> Unit = { newGroup ->
            onUpdateConfig { config -> config.copy(proxyGroups = config.proxyGroups + newGroup) }
            showAddGroup.value = false
        }
        // Drops every group with a matching id, so duplicates all go, and an unknown id leaves the
        // list unchanged.
        val onDeleteGroup: (groupId: String) -> Unit = { groupId ->
            onUpdateConfig { config -> config.copy(proxyGroups = config.proxyGroups.filter { g -> g.id != groupId }) }
        }
        ProxyGroupsSection(
            appConfig.proxyGroups,
            appConfig.servers,
            showAddGroup.value,
            onToggleAddGroup,
            onAddGroup,
            onDeleteGroup,
        )
    }
}
