package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.DarkBackground
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.VpnRed

// ── Static UI elements (no parameters, no mutable captures) ──────────────────

internal object ConfigScreenComposables {
    // Top bar title for ConfigScreen
    val title: @Composable () -> Unit = { ConfigScreenTitle() }

    // Top bar with colors
    @OptIn(ExperimentalMaterial3Api::class)
    val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = title,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = DarkBackground,
                titleContentColor = TextPrimary
            )
        )
    }

    // LazyColumn item spacer - constant height (24.dp)
    val itemSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * Each slot below forwards to its top-level function; holding it in this object gives one
     * shared lambda instance, so a receiving composable sees an unchanged argument on
     * recomposition.
     */
    val groupDeleteIcon: @Composable () -> Unit = { GroupDeleteIcon() }
    /**
     * The RowScope receiver matches Material3 Button content slots, so these lambdas can be passed
     * there directly; groupDeleteIcon and ruleDeleteIcon take no receiver and fit plain slots.
     */
    val addGroupButton: @Composable RowScope.() -> Unit = { AddGroupButtonContent() }
    val addGroupFormButton: @Composable RowScope.() -> Unit = { AddGroupFormButtonContent() }
    val ruleDeleteIcon: @Composable () -> Unit = { RuleDeleteIcon() }
    val directRuPreset: @Composable RowScope.() -> Unit = { DirectRuPresetLabel() }
    val blockedPreset: @Composable RowScope.() -> Unit = { BlockedPresetLabel() }

    // Button text labels
    val addRuleButton: @Composable RowScope.() -> Unit = { AddRuleButtonContent() }
    /**
     * "Добавить" is shorter than the "Добавить сцену" label shared by addSceneButton and
     * addSceneLabel; change those two together.
     */
    val addLabel: @Composable RowScope.() -> Unit = {
        Text("Добавить") // Static add button text
    }
    val applyLabel: @Composable RowScope.() -> Unit = {
        Text("Применить") // Static apply button text
    }

    // Icon elements - static icons with no parameters
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = VpnRed
        )
    }

    // Add scenario button content - static icon + text row
    val addSceneButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Добавить сцену")
    }

    // Add scenario button text
    val addSceneLabel: @Composable RowScope.() -> Unit = {
        Text("Добавить сцену")
    }
}
