/*
 * Fixed, fully opaque ARGB colors are grouped in one object for Compose UI code.
 */
package com.lanbetor.vpn.mad

import androidx.compose.ui.graphics.Color

object MadPalette {
    val violet = Color(0xFF7957FF)
    val blue = Color(0xFF598CFF)
    val ink = Color(0xFF13151F)
    val muted = Color(0xFF636A7D)
    val ground = Color(0xFFF3F4FB)
    val green = Color(0xFF27CA8C)
    val deep = Color(0xFF201D3E)
}
