/*
 * Fills an animated section with AddGroupForm, passing the known servers and the onAddGroup
 * callback through unchanged.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.lanbetor.vpn.data.model.ProxyGroup
import com.lanbetor.vpn.data.model.Server

private class ProxyGroupsSectionContent(
    private val servers: List<Server>,
    private val onAddGroup: (ProxyGroup) -> Unit,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        AddGroupForm(servers, onAddGroup)
    }
}
