/*
 * Sends one HTTPS request for a relative path and returns its status, body text and Retry-After
 * seconds as a MadResponse. The work runs on the IO dispatcher. An optional token becomes a Bearer
 * header, an optional device becomes a device-id header, and a non-null body is sent as JSON. The
 * connection is disconnected in finally, including when the size check throws.
 */
package com.lanbetor.vpn.mad

import java.io.ByteArrayOutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MadHttpsTransport : MadTransport {
    override suspend fun send(
        path: String,
        method: String,
        body: String?,
        token: String?,
        device: String?
    ): MadResponse = withContext(Dispatchers.IO) {
        val c = URL("https://service.example/" + path)
            .openConnection() as HttpsURLConnection
        c.requestMethod = method
        c.connectTimeout = 15_000
        c.readTimeout = 20_000
        // Redirects are not followed, so a 3xx response comes back with its own status and body.
        c.instanceFollowRedirects = false
        c.setRequestProperty("Accept", "application/json")
        c.setRequestProperty("User-Agent", "MadSpace/1.0 Android")

        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        device?.let { c.setRequestProperty("X-Device-Id", it) }
        try {
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = c.responseCode
            // errorStream can be null, and then the body is empty.
            val stream = if (code in 200..299) c.inputStream else c.errorStream;
            val output = ByteArrayOutputStream()
            stream?.use { input ->
                val buffer = ByteArray(8_192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Refuse bodies larger than about 1 MB
                    check(output.size() + read <= 1_000_000) { "Response too large" }
                    output.write(buffer, 0, read)
                }
            }
            // Only a numeric Retry-After is read; a date value gives null.
            MadResponse(code, output.toString("UTF-8"), c.getHeaderField("Retry-After")?.toLongOrNull())
        } finally {
            c.disconnect()
        }
    }
}
