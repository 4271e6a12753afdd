package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

/**
 * One poll of a Telegram flow: status is "pending" until the user confirms, then the tokens come
 * with it.
 */
data class TelegramExchange(
    val status: String,
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("refresh_token")
    val refreshToken: String? = null,
    @SerializedName("expires_in")
    val expiresIn: Long = 0
) {
    /** The session once both tokens are present, else null. */
    fun session(): MadSession? =
        if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) null
        else MadSession(accessToken, refreshToken, expiresIn)
}
