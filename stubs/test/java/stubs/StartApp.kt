// Stand-in for starting the app on a device: a Robolectric run (not a test; its name doesn't end in
// Test) that starts AccountServer, launches MainActivity (or with -Dstart=classic the classic
// screens' ClassicActivity), lets it settle, prints the screen's texts and writes target/start.png.
// With -Dstart.email=a@b.c it first signs in through the screen with the code the server printed;
// with -Dstart.telegram=1 it signs in with Telegram, confirming the flow as the person would.
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=classic] [-Dstart.email=a@b.c | -Dstart.telegram=1]
package stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.vpn.mad.text
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        AccountServer.start()
        val name = if (System.getProperty("start") == "classic") "com.lanbetor.vpn.ClassicActivity" else "com.lanbetor.vpn.MainActivity"
        @Suppress("UNCHECKED_CAST")
        val scenario = ActivityScenario.launch(Class.forName(name) as Class<Activity>)
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        settle(rule) { rule.onAllNodes(hasText(text(context, "account.restoring"))).fetchSemanticsNodes().isEmpty() }
        val email = System.getProperty("start.email")
        if (email != null && name.endsWith("MainActivity")) {
            rule.onNode(hasTestTag("email")).performTextInput(email)
            rule.onNode(hasText(text(context, "login.send"))).performClick()
            settle(rule) { AccountServer.codeFor(email) != null && rule.onAllNodes(hasTestTag("code")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasTestTag("code")).performTextInput(AccountServer.codeFor(email)!!)
            rule.onNode(hasText(text(context, "login.verify"))).performClick()
            settle(rule) { rule.onAllNodes(hasTestTag("email")).fetchSemanticsNodes().isEmpty() && rule.onAllNodes(hasTestTag("code")).fetchSemanticsNodes().isEmpty() }
        }
        if (System.getProperty("start.telegram") != null && name.endsWith("MainActivity")) {
            // Taps the Telegram button and confirms its flow as the person signing in would.
            rule.onNode(hasText(text(context, "login.telegram"))).performClick()
            settle(rule) { runCatching { AccountServer.confirmTelegram() }.isSuccess }
            settle(rule) { rule.onAllNodes(hasTestTag("email")).fetchSemanticsNodes().isEmpty() }
        }
        settle(rule, Duration.ofSeconds(1)) { false }
        screenTexts(rule).forEach { println("screen: $it") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/start.png").apply { parentFile?.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        }
    }

    companion object {
        /**
         * Runs the main looper with its clock moving on (so coroutine delays pass) until done()
         * holds or the time is up (real time, 10 s by default).
         */
        fun settle(rule: ComposeTestRule, limit: Duration = Duration.ofSeconds(10), done: () -> Boolean) {
            val end = System.currentTimeMillis() + limit.toMillis()
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                rule.waitForIdle()
                if (done()) return
                Thread.sleep(20)
            }
        }

        /** Texts and field contents of every node on screen, in tree order. */
        fun screenTexts(rule: ComposeTestRule): List<String> =
            rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            }.filter { it.isNotBlank() }
    }
}
