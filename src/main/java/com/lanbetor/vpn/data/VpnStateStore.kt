package com.lanbetor.vpn.data

import android.content.Context
import com.lanbetor.vpn.service.TurnVpnService

/**
 * Reads the live VPN state from the service and saves state changes to preferences.
 */
object VpnStateStore {
    private const val PREFS  = "vpn_state"
    private const val KEY_STATE = "state"

    /**
     * Returns the service's in-memory state and never reads what set stores.
     */
    fun get(context: Context): VpnState =
        TurnVpnService.state.value

    fun set(context: Context, state: VpnState) {
        // Stores the enum name, asynchronously through apply().
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_STATE, state.name).apply()
    }
}
