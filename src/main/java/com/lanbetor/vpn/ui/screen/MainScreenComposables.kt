/*
 * Keeps the settings icon as one stored composable lambda, so a screen passing it into a slot gets
 * the same instance on every recomposition.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon sets a content description, so accessibility services can announce it.
 */
object MainScreenComposables {
    // Settings icon - static icon with no parameters
    val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Tune,
            contentDescription = "Настройки",
            modifier = Modifier.size(22.dp),
            tint = violet
        )
    }
}
