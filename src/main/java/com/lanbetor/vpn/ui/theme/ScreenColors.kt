package com.lanbetor.vpn.ui.theme

// Kept apart from Color.kt: on the JVM vpnCyan and VpnCyan would both get getVpnCyan() there.
// Те же цвета под именами, которые импортируют экраны
val vpnCyan        = VpnCyan
val vpnGreen       = VpnGreen
val vpnPurple      = VpnPurple
val vpnRed         = VpnRed
val ErrorRed       = VpnRed
val darkBackground = DarkBackground
val textPrimary    = TextPrimary
val textSecondary  = TextSecondary
val textTertiary   = TextTertiary
