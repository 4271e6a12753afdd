/*
 * Fills an animated section with AddRuleForm, passing onAddRule through to it unchanged.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.lanbetor.vpn.data.model.RoutingRule

private class RoutingRulesSectionContent(
    private val onAddRule: (RoutingRule) -> Unit,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        AddRuleForm(onAddRule)
    }
}
