/*
 * Builds the content of a subscription button as a RowScope lambda: a start-aligned label that
 * takes the spare width, followed by a small open-in-new icon.
 */
package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The label shows "renew" only when subscription is non-null and active; a null or inactive
 * subscription shows "choose".
 */
internal fun MadSubscriptionButtonContent(
    subscription: MadSubscription?,
): @Composable RowScope.() -> Unit = {
        Text(
            text = if (subscription?.active == true) t("subscription.renew") else t("subscription.choose"),
            fontSize = 13.sp,
            textAlign = TextAlign.Start,
            modifier = Modifier.weight(1f),
        )
        Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null, modifier = Modifier.size(15.dp))
}
