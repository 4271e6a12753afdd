/*
 * Maps a few flat parameters onto OutlinedTextField's optional slots. An empty label or
 * placeholder, or a null icon, becomes a null slot, so the field leaves that part out. isPassword
 * both masks the text and forces the password keyboard.
 */
package com.lanbetor.vpn.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Outlined text field with a leading icon. The label and the placeholder are both optional (an
 * empty string shows none); isPassword masks the text.
 */
@Composable
fun VpnTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    icon: ImageVector? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    isPassword: Boolean = false,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    placeholder: String = "",
) {
    // isPassword overrides keyboardType: with isPassword = true, a passed KeyboardType.Number is
    // ignored and KeyboardType.Password is used. The default modifier fills the width, so a caller
    // passing its own modifier loses fillMaxWidth unless it adds it again.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = if (label.isNotEmpty()) { { Text(label) } } else null,
        placeholder = if (placeholder.isNotEmpty()) { { Text(placeholder) } } else null,
        leadingIcon = icon?.let { { Icon(it, contentDescription = null) } },
        singleLine = singleLine,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
    )
}
