package com.lanbetor.vpn.mad

/**
 * Sends one request to the account service. path is relative to the service root, token is the
 * bearer access token and device the installation id; both are sent only when not null.
 */
interface MadTransport {
    suspend fun send(path: String, method: String, body: String?, token: String?, device: String?): MadResponse
}
