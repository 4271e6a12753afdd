/*
 * Carries an email challenge id, which Gson maps to the JSON key challenge_id.
 */
package com.lanbetor.vpn.mad

import com.google.gson.annotations.SerializedName

data class EmailChallenge(
    @SerializedName("challenge_id")
    val challengeId: String
)
