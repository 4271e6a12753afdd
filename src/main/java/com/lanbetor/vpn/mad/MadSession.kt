package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

/**
 * Tokens from sign-in or refresh; expiresIn is the access token's lifetime in seconds. Gson may
 * leave a missing token null, which MadApi.saveSession rejects.
 */
data class MadSession(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Long
)
