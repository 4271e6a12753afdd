/*
 * Wraps a JSON API whose requests go through MadTransport, with bodies and replies handled by
 * Gson. The session and an installation id are kept in MadStorage under fixed keys, so hasSession
 * and session() reflect the last saveSession or clearSession. An authorized call that gets a 401
 * refreshes the session under a mutex and then retries once.
 */
package com.lanbetor.vpn.mad

import com.google.gson.Gson
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MadApi(
    private val storage: MadStorage,
    private val transport: MadTransport = MadHttpsTransport()
) {
    val gson: Gson = Gson()
    private val refreshMutex = Mutex()
    val hasSession: Boolean get() = storage.get("session") != null
    /**
     * Returns null both when nothing is stored and when the stored JSON fails to parse, while
     * hasSession stays true because it only checks the key.
     */
    private fun session(): MadSession? = storage.get("session")?.let { runCatching { gson.fromJson(it, MadSession::class.java) }.getOrNull() }

    fun saveSession(session: MadSession) {
        // A refresh reply that lacks either token or has a non-positive expiresIn throws here
        // instead of being stored.
        require(!session.accessToken.isNullOrBlank() && !session.refreshToken.isNullOrBlank() && session.expiresIn > 0)
        storage.put("session", gson.toJson(session))
    }
    fun clearSession() { storage.remove("session") }
    /**
     * Created on first use and stored, then reused; it is sent only along with a deviceId.
     */
    private fun installationId(): String = storage.get("installation") ?: UUID.randomUUID().toString().also { storage.put("installation", it) }

    suspend fun <T> request(
        path: String,
        type: Class<T>,
        body: Map<String, String?>? = null,
        authorized: Boolean = false,
        deviceId: String? = null,
        post: Boolean = body != null
    ): T {
        // Only canonical hyphenated UUIDs pass, in any letter case; others throw
        // IllegalArgumentException.
        if (deviceId != null) require(UUID.fromString(deviceId).toString().equals(deviceId, true))
        val effectivePath = path + deviceId?.let { "?device_id=$it" }.orEmpty()
        val token = session()?.accessToken; if (authorized && token == null) throw MadHttpException(401)
        var response = transport.send(effectivePath, if (post) "POST" else "GET", body?.let { gson.toJson(it) }, token.takeIf { authorized }, deviceId?.let { installationId() })
        // On 401, refresh the session once (unless another caller already did) and retry with the current token.
        if (response.status == 401 && authorized) refreshMutex.withLock {
            // If the stored token no longer matches the one that got the 401, another caller has
            // already refreshed it, so this caller skips straight to the retry.
            if (session()?.accessToken == token) {
                val refresh = session()?.refreshToken ?: throw MadHttpException(401)
                val refreshResponse = transport.send("v1/auth/refresh", "POST", gson.toJson(mapOf("refresh_token" to refresh)), null, null)
                if (refreshResponse.status !in 200..299) {
                    throw MadHttpException(refreshResponse.status, refreshResponse.retryAfter)
                }
                saveSession(gson.fromJson(refreshResponse.body, MadSession::class.java))
            }
        }.also {
            // The retry reads the token again; a second 401 is not refreshed but fails the status
            // check below.
            response = transport.send(effectivePath, if (post) "POST" else "GET", body?.let { gson.toJson(it) }, session()?.accessToken, deviceId?.let { installationId() })
        }
        if (response.status !in 200..299) throw MadHttpException(response.status, response.retryAfter)
        // A blank body parses as "{}", so an empty 2xx reply still yields an object.
        return gson.fromJson(response.body.ifBlank { "{}" }, type) ?: throw IOException("Invalid response")
    }

    suspend fun startEmail(email: String): EmailChallenge =
        request("v1/auth/email/start", EmailChallenge::class.java, mapOf("email" to email.trim().lowercase()))

    suspend fun verifyEmail(id: String, code: String): MadSession = request("v1/auth/email/verify", MadSession::class.java, mapOf("challenge_id" to id, "code" to code))

    suspend fun startTelegram(): TelegramFlow = request("v1/auth/telegram/start", TelegramFlow::class.java, post = true)

    suspend fun exchange(flow: TelegramFlow): TelegramExchange = request("v1/auth/telegram/exchange", TelegramExchange::class.java, mapOf("flow_id" to flow.flowId, "flow_secret" to flow.flowSecret))
    suspend fun access(device: String? = null): MadAccess = request("v1/me/access", MadAccess::class.java, authorized = true, deviceId = device, post = false)
    /**
     * Does nothing without a stored session, and it does not clear the local session itself.
     */
    suspend fun logout() { session()?.let { request("v1/auth/logout", Map::class.java, mapOf("refresh_token" to it.refreshToken), true) } }
}
