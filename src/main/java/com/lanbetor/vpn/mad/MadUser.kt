/*
 * Holds a user id and an optional name, which Gson reads from the display_name key.
 */
package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

data class MadUser(val id: String, @SerializedName("display_name") val displayName: String? = null)
