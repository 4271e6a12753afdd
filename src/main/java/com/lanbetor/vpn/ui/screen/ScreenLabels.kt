/*
 * Holds the Settings screen's fixed text and icon labels as parameterless composable lambdas
 * stored in vals, so a screen can pass them straight into composable slots. Each lambda's receiver
 * decides where it fits: RowScope ones go into row content such as a Material3 Button body,
 * ColumnScope ones into a column, and plain ones into any composable slot. Colours come from the
 * theme's TextPrimary and TextTertiary, and text styles are read from MaterialTheme when the
 * lambda is composed. The icon-and-text labels share a 14 dp icon size.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.vpn.ui.theme.TextPrimary
import com.lanbetor.vpn.ui.theme.TextTertiary

/**
 * Callers reach these values as ScreenLabels.Settings.name, and internal limits them to this
 * module.
 */
object ScreenLabels {
    object Settings {
        /**
         * Having no receiver, this header can fill any plain composable slot, and it takes
         * headlineLarge from the current theme.
         */
        internal val title:
            @Composable
            () -> Unit =
            {
                Text(
                    text = "Настройки",
                    color = TextPrimary,
                    style = MaterialTheme.typography.headlineLarge,
                )
            }

        /**
         * Only this icon has a content description, giving accessibility services a spoken label;
         * the other icons pass null because the text beside them already names the action.
         */
        internal val backIcon:
            @Composable
            () -> Unit =
            {
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
            }

        /**
         * The text comes first, then a 6 dp gap, then the icon, so the icon trails the word.
         */
        internal val importLabel:
            @Composable
            RowScope.() -> Unit =
            {
                Text(text = "Импорт")
                Spacer(Modifier.width(6.dp))
                Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(14.dp))
            }

        internal val exportLabel:
            @Composable
            RowScope.() -> Unit =
            {
                Text(text = "Экспорт")
                Spacer(Modifier.width(6.dp))
                Icon(
                    Icons.Filled.Upload,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                )
            }

        /**
         * Unlike import and export, the icon leads here and the gap is 4 dp instead of 6 dp.
         */
        internal val addLabel:
            @Composable
            RowScope.() -> Unit =
            {
                Icon(
                    Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(text = "Добавить")
            }

        /**
         * The ColumnScope receiver means this block goes inside a column, where the long message
         * wraps in TextTertiary to read as secondary text.
         */
        internal val emptyServersText:
            @Composable
            ColumnScope.() -> Unit =
            {
                Text(
                    text =
                        "В списке нет серверов. Импортируйте тестовый JSON, сгенерированный " +
                            "на Windows-платформе, чтобы получить список для проверки.",
                    color = TextTertiary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

        /**
         * The explicit TextPrimary overrides whatever content colour the enclosing container would
         * otherwise supply, which the other row labels inherit.
         */
        internal val deleteLabel:
            @Composable
            RowScope.() -> Unit =
            {
                Text(text = "Удалить", color = TextPrimary)
            }

        /**
         * Same label as importLabel, but the icon comes before the text, so the two cannot be swapped
         * where order matters.
         */
        internal val importIconFirstLabel:
            @Composable
            RowScope.() -> Unit =
            {
                Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(6.dp))
                Text(text = "Импорт")
            }

        /**
         * Two Text calls stack vertically in the column: a TextPrimary title line in bodyMedium
         * above a smaller TextTertiary description in bodySmall.
         */
        internal val aboutText:
            @Composable
            ColumnScope.() -> Unit =
            {
                Text(
                    text = "Mad Space Beta 0.3.0",
                    color = TextPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text =
                        "VPN-клиент для проверки на Android. Подключите отдельный " +
                            "поддерживаемый маршрут Mad; MAX-маршрут пока недоступен.",
                    color = TextTertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
    }
}
