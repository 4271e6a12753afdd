/*
 * Draws a full-width rounded dark card with one padded Column inside: a fixed header row (icon and
 * title) comes first, and the caller's content follows in the same Column. The header is a child
 * of that Column too, so the spacedBy gap also separates the header from the first content row.
 */
package com.lanbetor.vpn.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.DarkSurface
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.VpnPurple

/**
 * Section card of the classic screens: an icon and a title in the header row, then the caller's
 * rows stacked in a column 8.dp apart.
 */
@Composable
fun VpnCard(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = DarkSurface),
    ) {
        // The 16.dp padding applies on all four sides inside the card. With spacedBy(8.dp), n
        // content rows plus the header give n gaps; for example, three rows give 3 × 8 = 24.dp of
        // gaps.
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has a null content description because the title text beside it already
                // names the section.
                Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = VpnPurple)
                Spacer(Modifier.width(8.dp))
                Text(title, color = TextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            }
            // The content runs in this Column's ColumnScope, so the caller's rows can use
            // ColumnScope modifiers such as weight or align.
            content()
        }
    }
}
