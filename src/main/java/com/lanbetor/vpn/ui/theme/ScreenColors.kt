package com.lanbetor.vpn.ui.theme

// Те же цвета под именами, которые импортируют экраны. Отдельный файл: в Color.kt vpnCyan и
// VpnCyan получили бы на JVM один и тот же геттер getVpnCyan().
val vpnCyan        = VpnCyan
val vpnGreen       = VpnGreen
val vpnPurple      = VpnPurple
val vpnRed         = VpnRed
val ErrorRed       = VpnRed
val darkBackground = DarkBackground
val textPrimary    = TextPrimary
val textSecondary  = TextSecondary
val textTertiary   = TextTertiary
