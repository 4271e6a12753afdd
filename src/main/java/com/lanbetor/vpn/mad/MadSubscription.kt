package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

/**
 * plan is "month" or "year" when known; expiresAt is an ISO-8601 date-time read with parseDate.
 */
data class MadSubscription(
    val active: Boolean = false,
    val plan: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null
)
