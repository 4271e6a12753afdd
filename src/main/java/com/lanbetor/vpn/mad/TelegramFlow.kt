package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

/**
 * A started Telegram sign-in. expiresIn is in seconds; deadline is set locally (epoch millis)
 * when the flow starts and is stored with it, so a restored flow keeps its original deadline.
 */
data class TelegramFlow(
    @SerializedName("flow_id")
    val flowId: String,
    @SerializedName("flow_secret")
    val flowSecret: String,
    @SerializedName("authorization_url")
    val authorizationUrl: String,
    @SerializedName("expires_in")
    val expiresIn: Long
) {
    var deadline: Long = 0
}
