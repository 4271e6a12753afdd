package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, capture-free composable lambdas used by the MadApp screens.
object MadAppLabels {
    /**
     * Each lambda is created only once, when this object is first used, so every caller gets back
     * the same lambda instance.
     */
    internal val telegramLabel: @Composable RowScope.() -> Unit = { Text(t("login.telegram")) }

    internal val emailLabel: @Composable () -> Unit = { Text(t("login.label")) }

    /**
     * t is called each time this lambda is composed, not when the object is created.
     */
    internal val resendLabel: @Composable RowScope.() -> Unit = {
        Text(t("login.resend"))
    }

    internal val changeEmailLabel: @Composable RowScope.() -> Unit = {
        Text(t("login.change"))
    }

    internal val reopenTelegramLabel: @Composable RowScope.() -> Unit = { Text(t("login.telegram.reopen")) }

    internal val cancelTelegramLabel: @Composable RowScope.() -> Unit = { Text(t("common.cancel")) }

    internal val retryLabel: @Composable RowScope.() -> Unit = { Text(t("android.retry")) }

    internal val logoutLabel: @Composable RowScope.() -> Unit = { Text(t("account.logout")) }

    internal val confirmLogoutLabel: @Composable RowScope.() -> Unit = { Text(t("account.logout")) }

    internal val cancelLogoutLabel: @Composable RowScope.() -> Unit = { Text(t("common.cancel")) }

    internal val closeLabel: @Composable RowScope.() -> Unit = { Text(t("common.close")) }

    internal val logoutTitle: @Composable () -> Unit = { Text(t("android.logout.title")) }

    internal val logoutDetail: @Composable () -> Unit = { Text(t("android.logout.detail")) }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("common.close"), tint = MadPalette.ink)
    }
}
