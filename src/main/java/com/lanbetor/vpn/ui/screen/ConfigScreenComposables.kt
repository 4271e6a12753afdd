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
import com.lanbetor.vpn.ui.theme.darkBackground
import com.lanbetor.vpn.ui.theme.textPrimary
import com.lanbetor.vpn.ui.theme.vpnRed

// ── Static UI elements (no parameters, no mutable captures) ──────────────────

internal object ConfigScreenComposables {
    // Top bar title for ConfigScreen
    val lambda1: @Composable () -> Unit = { ConfigScreenLambda1() }

    // Top bar with colors
    @OptIn(ExperimentalMaterial3Api::class)
    val lambda2: @Composable () -> Unit = {
        TopAppBar(
            title = lambda1,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = darkBackground,
                titleContentColor = textPrimary
            )
        )
    }

    // LazyColumn item spacer - constant height (24.dp)
    val lambda3: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * Each slot below forwards to the same-numbered top-level function; holding it in this object
     * gives one shared lambda instance, so a receiving composable sees an unchanged argument on
     * recomposition.
     */
    val lambda4: @Composable () -> Unit = { ConfigScreenLambda4() }
    /**
     * The RowScope receiver matches Material3 Button content slots, so these lambdas can be passed
     * there directly; lambda4 and lambda7 take no receiver and fit plain slots.
     */
    val lambda5: @Composable RowScope.() -> Unit = { ConfigScreenLambda5() }
    val lambda6: @Composable RowScope.() -> Unit = { ConfigScreenLambda6() }
    val lambda7: @Composable () -> Unit = { ConfigScreenLambda7() }
    val lambda8: @Composable RowScope.() -> Unit = { ConfigScreenLambda8() }
    val lambda9: @Composable RowScope.() -> Unit = { ConfigScreenLambda9() }

    // Button text labels
    val lambda10: @Composable RowScope.() -> Unit = { ConfigScreenLambda10() }
    /**
     * "Добавить" is shorter than the "Добавить сцену" label shared by lambda14 and lambda15;
     * change those two together.
     */
    val lambda11: @Composable RowScope.() -> Unit = {
        Text("Добавить") // Static add button text
    }
    val lambda12: @Composable RowScope.() -> Unit = {
        Text("Применить") // Static apply button text
    }

    // Icon elements - static icons with no parameters
    val lambda13: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = vpnRed
        )
    }

    // Add scenario button content - static icon + text row
    val lambda14: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Добавить сцену")
    }

    // Add scenario button text
    val lambda15: @Composable RowScope.() -> Unit = {
        Text("Добавить сцену")
    }
}
