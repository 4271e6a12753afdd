// Stand-in for the account server behind MadHttpsTransport (https://service.example/), which
// can't be had here: a local HTTPS server on 127.0.0.1:443 (the build's hosts file maps
// service.example there; its certificate is the key pair "stub" in the build's stub.jks trust
// store). It serves the endpoints MadApi calls: email codes (printed to stdout), Telegram flows
// (confirmed by a person or a test through confirmTelegram), token refresh with rotation, access
// with devices and routes, logout. Accounts have no active subscription and no routes; only test
// code may give them one through Account.subscription and Device.routes.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object AccountServer {
    /** Lifetime of an access token in seconds. */
    const val ACCESS_TTL = 600L

    class Account(val id: String, val email: String, val displayName: String) {
        var subscription = Subscription()
        val devices: MutableList<Device> = mutableListOf(Device(UUID.randomUUID().toString()))
        var revision = 1
        /** Device id to the installation (X-Device-Id) that first loaded it. */
        internal val bindings = mutableMapOf<String, String>()
    }

    data class Subscription(val active: Boolean = false, val plan: String? = null, val expiresAt: String? = null)

    data class Device(
        val id: String,
        val label: String? = null,
        val status: String? = null,
        val routes: MutableList<Route> = mutableListOf(),
    )

    data class Route(val id: String, val name: String, val protocol: String, val config: String)

    private class Challenge(val email: String, val code: String, val expires: Long, var attempts: Int = 0)
    private class Flow(val secret: String, val expires: Long, var account: Account? = null)
    private class Session(val account: Account, val access: String, var accessExpires: Long, val refresh: String)

    private val gson = Gson()
    private val random = SecureRandom()
    private val accounts = mutableListOf<Account>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val codes = mutableMapOf<String, String>()
    private val flows = linkedMapOf<String, Flow>()
    private val sessions = mutableListOf<Session>()
    private var server: HttpsServer? = null

    /** The next this many requests are answered 503 with Retry-After: 1, as in a short outage. */
    @Volatile var unavailable = 0

    /**
     * Idempotent. Another Robolectric sandbox loads its own copy of this class; its start takes the
     * port over from the copy that holds it (the stop handle is kept in the JVM's properties).
     */
    @Synchronized
    fun start() {
        if (server != null) return
        (System.getProperties()["stubs.AccountServer.stop"] as? Runnable)?.run()
        val store = File(System.getProperty("javax.net.ssl.trustStore") ?: error("no javax.net.ssl.trustStore"))
        val keys = KeyStore.getInstance("JKS").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, "changeit".toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        // Another test run on this machine may hold the port for a while: wait for it (up to 10 min).
        val https = (1..600).firstNotNullOfOrNull {
            runCatching { HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0) }.getOrElse { Thread.sleep(1000); null }
        } ?: error("127.0.0.1:443 stays in use")
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.executor = Executors.newCachedThreadPool { r -> Thread(r, "account-server").apply { isDaemon = true } }
        https.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        https.start()
        server = https
        System.getProperties()["stubs.AccountServer.stop"] = Runnable { https.stop(0); server = null }
    }

    @Synchronized
    fun reset() {
        unavailable = 0
        accounts.clear(); challenges.clear(); codes.clear(); flows.clear(); sessions.clear()
    }

    @Synchronized
    fun codeFor(email: String): String? = codes[email.trim().lowercase()]

    /** Confirms the given (or newest) pending Telegram flow for a new Telegram account. */
    @Synchronized
    fun confirmTelegram(flowId: String? = null): Account {
        val flow = (if (flowId != null) flows[flowId] else flows.values.lastOrNull { it.account == null })
            ?: error("no pending Telegram flow")
        return Account(UUID.randomUUID().toString(), "telegram:${flows.entries.first { it.value === flow }.key}", "Telegram")
            .also { accounts += it; flow.account = it }
    }

    @Synchronized
    fun expireAccessTokens() {
        sessions.forEach { it.accessExpires = 0 }
    }

    @Synchronized
    fun account(email: String): Account {
        val key = email.trim().lowercase()
        return accounts.find { it.email == key }
            ?: Account(UUID.randomUUID().toString(), key, key).also { accounts += it }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = runCatching { gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) }
            .getOrNull() ?: JsonObject()
        fun field(name: String) = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        if (unavailable > 0) {
            unavailable--
            exchange.responseHeaders.add("Retry-After", "1")
            return reply(exchange, 503, mapOf("error" to "unavailable"))
        }
        val now = System.currentTimeMillis()
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val session = sessions.find { it.access == bearer && it.accessExpires > now }
        when {
            exchange.requestMethod == "POST" && path == "v1/auth/email/start" -> {
                val email = field("email")?.trim()?.lowercase()
                if (email == null || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
                    return reply(exchange, 400, mapOf("error" to "invalid_email"))
                }
                val code = "%06d".format(random.nextInt(1_000_000))
                val id = UUID.randomUUID().toString()
                challenges[id] = Challenge(email, code, now + 10 * 60_000)
                codes[email] = code
                println("AccountServer: sign-in code for $email is $code")
                reply(exchange, 200, mapOf("challenge_id" to id))
            }
            exchange.requestMethod == "POST" && path == "v1/auth/email/verify" -> {
                val id = field("challenge_id")
                val challenge = challenges[id]?.takeIf { it.expires > now }
                    ?: return reply(exchange, 410, mapOf("error" to "challenge_expired"))
                if (challenge.code != field("code")) {
                    // Five wrong codes end the challenge.
                    if (++challenge.attempts >= 5) challenges.remove(id)
                    return reply(exchange, 400, mapOf("error" to "invalid_code"))
                }
                challenges.remove(id)
                reply(exchange, 200, issue(account(challenge.email)))
            }
            exchange.requestMethod == "POST" && path == "v1/auth/telegram/start" -> {
                val id = UUID.randomUUID().toString()
                flows[id] = Flow(UUID.randomUUID().toString(), now + 10 * 60_000)
                println("AccountServer: Telegram flow $id waits for confirmation")
                reply(exchange, 200, mapOf(
                    "flow_id" to id, "flow_secret" to flows[id]!!.secret,
                    "authorization_url" to "https://oauth.telegram.org/auth?bot_id=1&origin=https%3A%2F%2Fservice.example&flow=$id",
                    "expires_in" to 600,
                ))
            }
            exchange.requestMethod == "POST" && path == "v1/auth/telegram/exchange" -> {
                val id = field("flow_id")
                val flow = flows[id]?.takeIf { it.secret == field("flow_secret") }
                    ?: return reply(exchange, 404, mapOf("error" to "unknown_flow"))
                if (flow.expires <= now) return reply(exchange, 410, mapOf("error" to "flow_expired"))
                val account = flow.account ?: return reply(exchange, 200, mapOf("status" to "pending"))
                flows.remove(id)
                reply(exchange, 200, issue(account) + ("status" to "authorized"))
            }
            exchange.requestMethod == "POST" && path == "v1/auth/refresh" -> {
                val old = sessions.find { it.refresh == field("refresh_token") }
                    ?: return reply(exchange, 401, mapOf("error" to "invalid_refresh_token"))
                // Refresh tokens rotate: the old pair stops working.
                sessions.remove(old)
                reply(exchange, 200, issue(old.account))
            }
            exchange.requestMethod == "POST" && path == "v1/auth/logout" -> {
                if (session == null) return reply(exchange, 401, mapOf("error" to "unauthorized"))
                sessions.removeAll { it === session || it.refresh == field("refresh_token") }
                reply(exchange, 200, emptyMap<String, Any>())
            }
            exchange.requestMethod == "GET" && path == "v1/me/access" -> {
                if (session == null) return reply(exchange, 401, mapOf("error" to "unauthorized"))
                val account = session.account
                val deviceId = exchange.requestURI.query?.split('&')
                    ?.firstOrNull { it.startsWith("device_id=") }?.substringAfter('=')
                val device = deviceId?.let { id -> account.devices.find { it.id.equals(id, true) } }
                if (deviceId != null) {
                    if (device == null) return reply(exchange, 404, mapOf("error" to "unknown_device"))
                    // A device slot belongs to the first installation that loads it.
                    val installation = exchange.requestHeaders.getFirst("X-Device-Id")
                        ?: return reply(exchange, 400, mapOf("error" to "missing_device_header"))
                    if (account.bindings.getOrPut(device.id) { installation } != installation) {
                        return reply(exchange, 409, mapOf("error" to "device_in_use"))
                    }
                }
                val sub = account.subscription
                reply(exchange, 200, mapOf(
                    "user" to mapOf("id" to account.id, "display_name" to account.displayName),
                    "subscription" to mapOf("active" to sub.active, "plan" to sub.plan, "expires_at" to sub.expiresAt),
                    "revision" to account.revision,
                    "devices" to account.devices.map { mapOf("id" to it.id, "label" to it.label, "status" to it.status) },
                    // Routes only for a device of this account while its subscription is active.
                    "routes" to (device?.routes?.takeIf { sub.active } ?: emptyList()),
                ))
            }
            else -> reply(exchange, 404, mapOf("error" to "not_found"))
        }
    }

    private fun issue(account: Account): Map<String, Any> {
        val session = Session(account, token(), System.currentTimeMillis() + ACCESS_TTL * 1000, token())
        sessions += session
        return mapOf("access_token" to session.access, "refresh_token" to session.refresh, "expires_in" to ACCESS_TTL)
    }

    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun reply(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
