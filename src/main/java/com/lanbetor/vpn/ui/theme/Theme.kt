/*
 * Builds one fixed light Material 3 color scheme from the palette values and applies it to all
 * content inside LanbetorTheme. Color roles that are not set here keep the defaults of
 * lightColorScheme.
 */
package com.lanbetor.vpn.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Единая светлая цветовая схема
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary               = VpnCyan,
    onPrimary             = Color.White,
    secondary             = VpnPurple,
    onSecondary           = Color.White,
    tertiary              = VpnGreen,
    background            = DarkBackground,
    onBackground          = TextPrimary,
    surface               = DarkSurface,
    onSurface             = TextPrimary,
    surfaceVariant        = DarkSurfaceVariant,
    onSurfaceVariant      = TextSecondary,
    error                 = VpnRed,
    outline               = Color(0xFFBBB7D2)
)

/**
 * Wrap the app content in this so that MaterialTheme.colorScheme returns these colors. Typography
 * and shapes stay at MaterialTheme defaults because only colorScheme is passed.
 */
@Composable
fun LanbetorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme, // Всегда светлая схема
        content = content
    )
}
