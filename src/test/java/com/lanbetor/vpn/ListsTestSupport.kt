package com.lanbetor.vpn

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.lanbetor.vpn.viewmodel.VpnViewModel
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.rules.ExternalResource

/**
 * A subscription server for the tests: HTTPS on 127.0.0.1 at an ephemeral port with the build's
 * "stub" certificate (valid for localhost). /sub answers with [status] and [body]; the X-HWID of
 * the last request is kept.
 */
class SubscriptionTestServer : AutoCloseable {
    @Volatile var status = 200
    @Volatile var body = ""
    @Volatile var lastHwid: String? = null

    private val server: HttpsServer = run {
        val keys = KeyStore.getInstance("JKS").apply {
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, "changeit".toCharArray()) }
        }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, "changeit".toCharArray()) }
        HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) })
            createContext("/sub") { exchange ->
                lastHwid = exchange.requestHeaders.getFirst("X-HWID")
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(status, if (status == 200) bytes.size.toLong() else -1)
                if (status == 200) exchange.responseBody.use { it.write(bytes) }
                exchange.close()
            }
            start()
        }
    }

    val url get() = "https://localhost:${server.address.port}/sub"

    override fun close() = server.stop(0)
}

/** Put before the activity's rule: each test's view model then gets that test's application. */
class FreshViewModels : ExternalResource() {
    override fun before() = resetViewModelFactory()
}

typealias ClassicRule = AndroidComposeTestRule<ActivityScenarioRule<ClassicActivity>, ClassicActivity>

/** The activity's own view model, to read what the screens saved. */
val ClassicRule.classicVm: VpnViewModel get() = ViewModelProvider(activity)[VpnViewModel::class.java]

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.awaitGone(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isEmpty() }

/** Buttons with neither text nor description nor a checked state: the bare icon buttons. */
val bareIconButton = SemanticsMatcher("icon-only button") {
    it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
        !it.config.contains(SemanticsProperties.ContentDescription) && !it.config.contains(SemanticsProperties.ToggleableState)
}
