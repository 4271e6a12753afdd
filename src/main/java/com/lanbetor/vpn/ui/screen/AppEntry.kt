/*
 * Immutable record holding an app's name, package name, icon bitmap and system flag.
 */
package com.lanbetor.vpn.ui.screen

import android.graphics.Bitmap

data class AppEntry(
    val name: String,
    val packageName: String,
    val icon: Bitmap,
    val isSystem: Boolean
)
