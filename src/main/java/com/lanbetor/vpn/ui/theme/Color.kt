package com.lanbetor.vpn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is ARGB with a 0xFF alpha byte, so every colour in this file is fully opaque.
 */
val VpnCyan   = Color(0xFF6B49FF)
val VpnGreen  = Color(0xFF00D386)
val VpnPurple = Color(0xFF6D4BFF)
val VpnRed    = Color(0xFFE64059)

// Светлые фоны
val DarkBackground  = Color(0xFFF4F5FC) // Основной фон приложения
val DarkSurface     = Color(0xFFFFFFFF) // Фон карточек (белый)
val DarkSurfaceVariant = Color(0xFFEAE8F7) // Отступы, границы, фон неактивных элементов

// Тёмные тексты для контраста на светлом фоне
val TextPrimary     = Color(0xFF171727) // Почти черный (текст)
val TextSecondary   = Color(0xFF676B83) // Серый (подзаголовки)
val TextTertiary    = Color(0xFF83869C) // Тусклый серый
