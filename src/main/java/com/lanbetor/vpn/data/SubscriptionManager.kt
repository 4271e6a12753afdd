/*
 * Downloads a subscription list over HTTPS and turns its text into Server objects, and also parses
 * single share links pasted by hand. fetchSubscription reads the body under a size cap and hands
 * it to parseContent, which may Base64-decode it, splits it into lines and sends each line to
 * parseURI. parseURI picks a per-scheme parser by the link prefix. Those parsers share the small
 * split helpers for fragment, query, host and port. Any line a parser cannot read becomes null and
 * is dropped, so one bad link never fails the whole list.
 */
package com.lanbetor.vpn.data

import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.lanbetor.vpn.data.model.AmneziaWGConfig
import com.lanbetor.vpn.data.model.Hysteria2Config
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.Server
import com.lanbetor.vpn.data.model.ShadowsocksConfig
import com.lanbetor.vpn.data.model.Subscription
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TrojanConfig
import com.lanbetor.vpn.data.model.VLESSConfig
import com.lanbetor.vpn.data.model.VMessConfig
import com.lanbetor.vpn.data.model.WireGuardConfig
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SubscriptionManager {

    private const val TAG = "SubscriptionManager"

    /**
     * Runs on the IO dispatcher and returns the parsed servers or throws IllegalStateException;
     * callers only ever see that exception type, because the outer catch converts every other
     * failure into one generic message.
     */
    suspend fun fetchSubscription(context: Context, sub: Subscription): List<Server> {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(sub.url)
                // Rejects plain HTTP and links carrying user:password@. The
                // IllegalArgumentException raised here is not an IllegalStateException, so it
                // lands in the generic catch below and the caller gets the generic refresh
                // message.
                if (url.protocol != "https" || url.userInfo != null) {
                    throw IllegalArgumentException("Нужна HTTPS-ссылка подписки")
                }
                val connection = url.openConnection() as HttpsURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // Redirects are not followed, so a 3xx answer falls through to the non-200 check
                // and is reported with its status code.
                connection.instanceFollowRedirects = false
                connection.setRequestProperty("User-Agent", "MadSpace/0.2 Android")
                // Sends the per-install identifier from subscriptionHWID, which is created on
                // first use.
                connection.setRequestProperty("X-HWID", subscriptionHWID(context))

                try {
                    // A 410 answer gets its own message, distinct from the generic HTTP status
                    // error below.
                    if (connection.responseCode == HttpURLConnection.HTTP_GONE) {
                        throw IllegalStateException("Ссылка привязана к другому приложению. Выпустите отдельный доступ для Mad Space.")
                    }
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IllegalStateException("Сервер подписки: HTTP ${connection.responseCode}")
                    }
                    // The 2 MiB cap is checked before each write, so it trips before the buffer
                    // grows past it. For example, with 2,095,000 bytes already stored and a read
                    // of 8192, the total of 2,103,192 exceeds 2,097,152 and the read is aborted.
                    val maxBytes = 2 * 1024 * 1024
                    val body = connection.inputStream.use { stream ->
                        val output = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = stream.read(buffer)
                            if (read < 0) break
                            if (output.size() + read > maxBytes) throw IllegalStateException("Подписка слишком большая")
                            output.write(buffer, 0, read)
                        }
                        output.toByteArray()
                    }

                    // Servers are tagged with the subscription's id so they can be linked back to
                    // it.
                    val servers = parseContent(String(body, Charsets.UTF_8), sub.id)
                    Log.i(TAG, "Fetched ${servers.size} servers")
                    servers
                } finally {
                    // Runs on success and on every exception inside the inner try, so the
                    // connection is released before the outer catch rethrows.
                    connection.disconnect()
                }

            } catch (exception: IllegalStateException) {
                // IllegalStateExceptions already carry a message meant for the user, covering HTTP
                // status, size, and the failed identifier save, so they pass through unchanged.
                throw exception
            } catch (exception: Exception) {
                // Only the exception class name is logged, not its message.
                Log.e(TAG, "Subscription refresh failed: ${exception.javaClass.simpleName}")
                throw IllegalStateException("Не удалось обновить подписку. Сохранённые подключения не изменены.")
            }
        }
    }

    /**
     * The lock on the object keeps two concurrent first calls in this process from each generating
     * and storing a different identifier.
     */
    @Synchronized
    internal fun subscriptionHWID(context: Context): String {
        val preferences = context.getSharedPreferences("mad_subscription", Context.MODE_PRIVATE)
        // Once stored, the same identifier is returned on every later call.
        preferences.getString("device_id", null)?.let { return it }
        val generated = UUID.randomUUID().toString()
        // commit() writes synchronously and returns false on failure. check then throws
        // IllegalStateException, which fetchSubscription passes through unchanged.
        check(preferences.edit().putString("device_id", generated).commit()) { "Не удалось сохранить идентификатор устройства" }
        return generated
    }

    /**
     * Entry point for a single link. The null subscription id leaves the server unattached to any
     * subscription.
     */
    fun parseServerURI(uri: String): Server? {
        return parseURI(uri.trim(), null)
    }

    /**
     * Returns an empty list for empty input, for section-style config files, and when no line
     * parses.
     */
    internal fun parseContent(content: String, subscriptionId: String?): List<Server> {
        val trimmed = content.trim()

        // Surge-style configuration files are not parsed
        if (trimmed.contains("[General]") || trimmed.contains("[Rule]") || trimmed.contains("[Proxy Group]")) {
            return emptyList()
        }

        // Bodies that are one Base64 blob are decoded. If decoding throws, for example on ':' in
        // plain links, the raw text is parsed as it is.
        val decoded = try {
            String(Base64.decode(trimmed, Base64.DEFAULT))
        } catch (_: Exception) {
            trimmed
        }

        // Blank lines and lines starting with '#' are skipped, and lines that parse to null are
        // dropped.
        return decoded.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .mapNotNull { parseURI(it, subscriptionId) }
    }

    /**
     * Matching is by exact, case-sensitive prefix. Any other scheme returns null, so the line is
     * ignored.
     */
    private fun parseURI(uri: String, subId: String?): Server? {
        return when {
            uri.startsWith("vless://") -> parseVLESS(uri, subId)
            uri.startsWith("vmess://") -> parseVMess(uri, subId)
            uri.startsWith("trojan://") -> parseTrojan(uri, subId)
            uri.startsWith("ss://") -> parseShadowsocks(uri, subId)
            uri.startsWith("hysteria2://") || uri.startsWith("hy2://") -> parseHysteria2(uri, subId)
            uri.startsWith("wg://") || uri.startsWith("wireguard://") -> parseWireGuard(uri, subId)
            uri.startsWith("awg://") || uri.startsWith("amneziawg://") -> parseAmneziaWG(uri, subId)
            else -> null
        }
    }

    private fun parseWireGuard(uri: String, subId: String?): Server? {
        return try {
            // Only one prefix can match, so the second removePrefix leaves the string unchanged
            // after the first succeeds.
            val content = uri
                .removePrefix("wg://")
                .removePrefix("wireguard://")

            val (mainPart, fragment) = splitFragment(content)
            // With no '@', indexOf gives -1 and substring throws. The catch below then turns the
            // link into null.
            val atIndex = mainPart.indexOf('@')
            val publicKey = mainPart.substring(0, atIndex)
            val hostPort = mainPart.substring(atIndex + 1)

            val (hostPortPart, queryPart) = splitQuery(hostPort)
            val (server, port) = splitHostPort(hostPortPart)
            val params = parseQueryParams(queryPart)
            val name = fragment.ifBlank { "$server:$port" }
            val address = "$server:$port"
            // Both spellings of the peer key parameter are accepted, the camel-case one first.
            val peerPublicKey = params["publicKey"] ?: params["publickey"] ?: ""
            val presharedKey = params["presharedKey"] ?: ""

            // Missing or non-numeric query values fall back to fixed defaults, such as mtu 1280
            // when mtu=abc.
            val config = WireGuardConfig(
                publicKey = publicKey,
                peerPublicKey = peerPublicKey,
                presharedKey = presharedKey,
                peerAddress = address,
                wgAddress = params["address"] ?: "10.7.0.2/32",
                dns = params["dns"] ?: "1.1.1.1",
                mtu = params["mtu"]?.toIntOrNull() ?: 1280
            )

            Server(
                name = name,
                address = address,
                proto = ProxyProtocol.WIREGUARD,
                wireGuardConfig = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse WG URI: $e")
            null
        }
    }

    private fun parseAmneziaWG(uri: String, subId: String?): Server? {
        return try {
            // Same link layout as the WireGuard parser, with extra integer parameters read below.
            val content = uri
                .removePrefix("awg://")
                .removePrefix("amneziawg://")

            val (mainPart, fragment) = splitFragment(content)
            val atIndex = mainPart.indexOf('@')
            val publicKey = mainPart.substring(0, atIndex)
            val hostPort = mainPart.substring(atIndex + 1)

            val (hostPortPart, queryPart) = splitQuery(hostPort)
            val (server, port) = splitHostPort(hostPortPart)
            val params = parseQueryParams(queryPart)
            val name = fragment.ifBlank { "$server:$port" }
            val address = "$server:$port"
            val peerPublicKey = params["publicKey"] ?: params["publickey"] ?: ""
            val presharedKey = params["presharedKey"] ?: ""

            // Each extra integer that is missing or fails toIntOrNull takes the default written
            // beside it.
            val config = AmneziaWGConfig(
                publicKey = publicKey,
                peerPublicKey = peerPublicKey,
                presharedKey = presharedKey,
                peerAddress = address,
                wgAddress = params["address"] ?: "10.8.0.2/24",
                dns = params["dns"] ?: "1.1.1.1",
                mtu = params["mtu"]?.toIntOrNull() ?: 1280,
                jc = params["jc"]?.toIntOrNull() ?: 4,
                jmin = params["jmin"]?.toIntOrNull() ?: 40,
                jmax = params["jmax"]?.toIntOrNull() ?: 70,
                s1 = params["s1"]?.toIntOrNull() ?: 0,
                s2 = params["s2"]?.toIntOrNull() ?: 0,
                h1 = params["h1"]?.toIntOrNull() ?: 1,
                h2 = params["h2"]?.toIntOrNull() ?: 2,
                h3 = params["h3"]?.toIntOrNull() ?: 3,
                h4 = params["h4"]?.toIntOrNull() ?: 4
            )

            Server(
                name = name,
                address = address,
                proto = ProxyProtocol.AMNEZIAWG,
                amneziaWGConfig = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse AWG URI: $e")
            null
        }
    }

    private fun parseVLESS(uri: String, subId: String?): Server? {
        return try {
            val content = uri.removePrefix("vless://")
            val (mainPart, fragment) = splitFragment(content)
            // The text before '@' is the user id, and the rest is host, port, query and fragment.
            val atIndex = mainPart.indexOf('@')
            val uuid = mainPart.substring(0, atIndex)
            val hostPort = mainPart.substring(atIndex + 1)

            val (hostPortPart, queryPart) = splitQuery(hostPort)
            val (server, port) = splitHostPort(hostPortPart)
            val params = parseQueryParams(queryPart)
            val type = params["type"]?.lowercase() ?: "tcp"
            val security = params["security"]?.lowercase() ?: "none"
            // Only these transport and security values are accepted, so for example type=grpc
            // yields null here even though parseTransport maps it. The security default above
            // also goes into the config, so a link without one is a plain server.
            if (type !in setOf("tcp", "ws", "xhttp", "splithttp") || security !in setOf("none", "tls", "reality")) return null

            // Port falls back to 443 when absent or not numeric, as splitHostPort does.
            val address = "$server:$port"

            val config = VLESSConfig(
                uuid = uuid,
                flow = params["flow"] ?: "",
                transport = parseTransport(params["type"]),
                tls = parseTLSMode(security),
                sni = params["sni"] ?: "",
                fingerprint = params["fp"] ?: "chrome",
                realityPublicKey = params["pbk"] ?: "",
                realityShortId = params["sid"] ?: "",
                wsPath = params["path"] ?: "",
                grpcServiceName = params["serviceName"] ?: "",
                xhttpPath = params["path"] ?: "/",
                xhttpHost = params["host"] ?: params["sni"] ?: "",
                xhttpMode = params["mode"] ?: "packet-up"
            )

            // The name is the fragment alone, so a link without '#' gives an empty name.
            Server(
                name = fragment,
                address = address,
                proto = ProxyProtocol.VLESS,
                vlessConfig = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse VLESS URI: $e")
            null
        }
    }

    private fun parseVMess(uri: String, subId: String?): Server? {
        return try {
            val content = uri.removePrefix("vmess://")
            // The whole payload after the scheme is Base64 JSON. Decode or JSON errors reach the
            // catch and yield null.
            val decoded = String(Base64.decode(content, Base64.DEFAULT), Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val json = Gson().fromJson(decoded, Map::class.java) as Map<String, Any>

            // Without an "add" host the link is rejected outright.
            val host = json["add"]?.toString() ?: return null
            val port = json["port"]?.toString()?.toDoubleOrNull()?.toInt() ?: 443
            val name = json["ps"]?.toString() ?: "$host:$port"
            val address = "$host:$port"

            val config = VMessConfig(
                uuid = json["id"]?.toString() ?: "",
                alterId = json["aid"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0,
                security = json["scy"]?.toString() ?: "auto",
                transport = parseTransport(json["net"]?.toString()),
                tls = if (json["tls"]?.toString() == "tls") TLSMode.TLS else TLSMode.NONE,
                sni = json["sni"]?.toString() ?: "",
                wsPath = json["path"]?.toString() ?: ""
            )

            Server(
                name = name,
                address = address,
                proto = ProxyProtocol.VMESS,
                vmessConfig = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse VMess URI: $e")
            null
        }
    }

    private fun parseTrojan(uri: String, subId: String?): Server? {
        return try {
            val content = uri.removePrefix("trojan://")
            val (mainPart, fragment) = splitFragment(content)
            val atIndex = mainPart.indexOf('@')
            val password = mainPart.substring(0, atIndex)
            val hostPort = mainPart.substring(atIndex + 1)

            val (hostPortPart, queryPart) = splitQuery(hostPort)
            val (server, port) = splitHostPort(hostPortPart)
            val params = parseQueryParams(queryPart)
            val address = "$server:$port"

            // TLS is set for every Trojan link no matter what the query says.
            val config = TrojanConfig(
                password = password,
                transport = parseTransport(params["type"]),
                tls = TLSMode.TLS,
                sni = params["sni"] ?: "",
                wsPath = params["path"] ?: ""
            )

            Server(
                name = fragment,
                address = address,
                proto = ProxyProtocol.TROJAN,
                trojanConfig = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse Trojan URI: $e")
            null
        }
    }

    private fun parseShadowsocks(uri: String, subId: String?): Server? {
        return try {
            val content = uri.removePrefix("ss://")
            val (mainPart, fragment) = splitFragment(content)
            val atIndex = mainPart.indexOf('@')

            // Two layouts are handled. Either method:password (possibly Base64) sits before '@',
            // or the whole part before '#' is Base64 of method:password@host:port.
            if (atIndex >= 0) {
                var userInfo = mainPart.substring(0, atIndex)
                // If the user part does not decode as Base64 it is kept as plain text.
                try {
                    userInfo = String(Base64.decode(userInfo, Base64.DEFAULT))
                } catch (_: Exception) {}

                val colonIndex = userInfo.indexOf(':')
                // A missing ':' gives index -1 and substring throws, so the link becomes null.
                val method = userInfo.substring(0, colonIndex)
                val password = userInfo.substring(colonIndex + 1)

                val hostPort = mainPart.substring(atIndex + 1)
                val (server, port) = splitHostPort(hostPort)

                Server(
                    name = fragment,
                    address = "$server:$port",
                    proto = ProxyProtocol.SHADOWSOCKS,
                    shadowsocksConfig = ShadowsocksConfig(method, password),
                    subscriptionID = subId
                )
            } else {
                val decoded = String(Base64.decode(mainPart, Base64.DEFAULT))
                val colonIndex = decoded.indexOf(':')
                val method = decoded.substring(0, colonIndex)
                val rest = decoded.substring(colonIndex + 1)
                // The first '@' ends the password. For "aes-128-gcm:p@ss@h:8388", the password is
                // "p" and "ss@h" is taken as the host.
                val atIdx = rest.indexOf('@')
                val password = rest.substring(0, atIdx)
                val hostPort = rest.substring(atIdx + 1)
                val (server, port) = splitHostPort(hostPort)

                Server(
                    name = fragment,
                    address = "$server:$port",
                    proto = ProxyProtocol.SHADOWSOCKS,
                    shadowsocksConfig = ShadowsocksConfig(method, password),
                    subscriptionID = subId
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse SS URI: $e")
            null
        }
    }

    private fun parseHysteria2(uri: String, subId: String?): Server? {
        return try {
            // Both scheme spellings are stripped, and at most one of them matches.
            val content = uri
                .removePrefix("hysteria2://")
                .removePrefix("hy2://")

            val (mainPart, fragment) = splitFragment(content)
            val atIndex = mainPart.indexOf('@')
            val password = mainPart.substring(0, atIndex)
            val hostPort = mainPart.substring(atIndex + 1)

            val (hostPortPart, queryPart) = splitQuery(hostPort)
            val (server, port) = splitHostPort(hostPortPart)
            val params = parseQueryParams(queryPart)
            val address = "$server:$port"
            val config = Hysteria2Config(
                password = password,
                sni = params["sni"] ?: "",
                obfs = params["obfs"] ?: "",
                obfsPassword = params["obfs-password"] ?: ""
            )

            Server(
                name = fragment,
                address = address,
                proto = ProxyProtocol.HYSTERIA2,
                hysteria2Config = config,
                subscriptionID = subId
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse Hysteria2 URI: $e")
            null
        }
    }

    private fun splitFragment(s: String): Pair<String, String> {
        // The last '#' starts the name, which is URL-decoded. "#My%20Server" becomes "My Server",
        // and '+' also turns into a space.
        val idx = s.lastIndexOf('#')
        return if (idx >= 0) {
            s.substring(0, idx) to URLDecoder.decode(s.substring(idx + 1), "UTF-8")
        } else {
            s to ""
        }
    }

    private fun splitQuery(s: String): Pair<String, String> {
        // The first '?' splits address from query. Without one the query is empty.
        val idx = s.indexOf('?')
        return if (idx >= 0) {
            s.substring(0, idx) to s.substring(idx + 1)
        } else {
            s to ""
        }
    }

    private fun splitHostPort(s: String): Pair<String, Int> {
        // The last ':' is used so a bracketed IPv6 host survives. "[::1]:8443" gives "[::1]" and
        // 8443, while "example.com" or "h:abc" give port 443.
        val idx = s.lastIndexOf(':')
        return if (idx >= 0) {
            s.substring(0, idx) to (s.substring(idx + 1).toIntOrNull() ?: 443)
        } else {
            s to 443
        }
    }

    private fun parseQueryParams(query: String): Map<String, String> {
        if (query.isBlank()) return emptyMap()
        // Pieces without '=' are dropped, and only values are URL-decoded, not keys. "a=1&b&c=x=y"
        // gives a=1 and c=x=y, and for repeated keys toMap keeps the last.
        return query.split("&").mapNotNull { param ->
            val parts = param.split("=", limit = 2)
            if (parts.size == 2) {
                parts[0] to URLDecoder.decode(parts[1], "UTF-8")
            } else null
        }.toMap()
    }

    private fun parseTransport(type: String?): ProxyTransport {
        // Null and unknown names fall back to TCP.
        return when (type?.lowercase()) {
            "ws", "websocket" -> ProxyTransport.WS
            "grpc" -> ProxyTransport.GRPC
            "quic" -> ProxyTransport.QUIC
            "h2", "http" -> ProxyTransport.H2
            "xhttp", "splithttp" -> ProxyTransport.XHTTP
            else -> ProxyTransport.TCP
        }
    }

    private fun parseTLSMode(security: String?): TLSMode {
        // Null and empty map to NONE, but any unknown non-empty value is treated as TLS.
        return when (security?.lowercase()) {
            "tls" -> TLSMode.TLS
            "reality" -> TLSMode.REALITY
            "none" -> TLSMode.NONE
            "" -> TLSMode.NONE
            else -> TLSMode.TLS
        }
    }
}
