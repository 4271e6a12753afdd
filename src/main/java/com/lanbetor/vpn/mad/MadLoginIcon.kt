/*
 * Draws an icon tinted MadPalette.violet: a key when codeStep is true, otherwise a mail envelope.
 */
package com.lanbetor.vpn.mad

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun MadLoginIcon(codeStep: Boolean) {
        // A null contentDescription makes accessibility services treat the icon as decorative.
        Icon(
            imageVector = if (codeStep) Icons.Filled.Key else Icons.Filled.Mail,
            contentDescription = null,
            tint = MadPalette.violet,
        )
}
