package com.lanbetor.vpn.data

import android.content.Context

/**
 * The MAX session token the app has stored; null when there is none.
 */
object MaxAuthService {
    fun getToken(context: Context): String? =
        context.getSharedPreferences("max_auth", Context.MODE_PRIVATE).getString("token", null)?.takeIf { it.isNotBlank() }

    fun isLoggedIn(context: Context): Boolean = getToken(context) != null
}
