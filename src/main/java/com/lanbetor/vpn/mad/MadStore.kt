package com.lanbetor.vpn.mad

import android.content.Context

/**
 * The app's MadStorage: private SharedPreferences, so values survive a restart of the app.
 */
class MadStore(context: Context) : MadStorage {
    private val prefs = context.getSharedPreferences("mad_store", Context.MODE_PRIVATE)

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
