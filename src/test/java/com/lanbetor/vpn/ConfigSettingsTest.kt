/*
 * Tests the classic settings and server configuration screens by typing and tapping in Compose.
 * Each check reads both the live view model state (config, legacyConfig) and what was persisted
 * (AppConfig.load, VpnConfig.load), so a change must reach both. Routing rules, groups, DNS,
 * scenes, per-app selection and clipboard export and import are each driven through their forms.
 * Rule order matters: FreshViewModels runs before the compose rule that launches ClassicActivity.
 */
package com.lanbetor.vpn

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.GsonBuilder
import com.lanbetor.vpn.data.VpnConfig
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.GroupType
import com.lanbetor.vpn.data.model.RuleAction
import com.lanbetor.vpn.data.model.RuleType
import com.lanbetor.vpn.data.model.SceneActionType
import com.lanbetor.vpn.data.model.SceneCondition
import com.lanbetor.vpn.data.model.SceneConditionType
import com.lanbetor.vpn.data.model.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ConfigSettingsTest {
    /**
     * Order 0 applies this rule before the order 1 rule below starts the activity and its view
     * model.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ClassicActivity>()

    /**
     * A getter, so each read sees the current value of the view model's appConfig.
     */
    private val config get() = rule.classicVm.appConfig.value

    private fun openSettings() = rule.onNodeWithContentDescription("Настройки").performClick()

    private fun openConfig() {
        openSettings()
        rule.onNodeWithText("Конфигурация серверов").performClick()
    }

    /**
     * Scrolls the single scrollable container until a node with the text is composed, so lazily
     * built items can be found afterwards.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    // The button of a form, told apart from other forms' buttons by a field beside it.
    private fun formButton(label: String, field: String) = rule.onNode(hasText(label) and hasAnySibling(hasText(field)))

    @Test
    fun proxyGroupsAndRoutingRulesWithPresets() {
        openConfig()
        rule.onNodeWithText("Нет групп").assertExists()
        rule.onNodeWithText("Добавить группу").performScrollTo().performClick()
        rule.onNodeWithText("Название группы").performTextInput("Стрим")
        rule.onNodeWithText("URL TEST").performScrollTo().performClick()
        rule.onNodeWithText("Добавить").performScrollTo().performClick()
        // A new group starts with no servers, as the summary shows.
        rule.onNodeWithText("URL_TEST (0 серверов)").assertExists()
        assertEquals(listOf("Стрим" to GroupType.URL_TEST), config.proxyGroups.map { it.name to it.type })
        // The first node matched by bareIconButton is expected to be this group's remove button,
        // as the next lines check.
        rule.onAllNodes(bareIconButton)[0].performScrollTo().performClick()
        rule.onNodeWithText("Нет групп").assertExists()
        // The removal is persisted as well as shown.
        assertTrue(AppConfig.load(rule.activity).proxyGroups.isEmpty())

        scrollTo("Добавить правило")
        rule.onNodeWithText("Добавить правило").performScrollTo().performClick()
        scrollTo("Значение (напр. google.com)")
        rule.onNodeWithText("DOMAIN").performScrollTo().performClick()
        rule.onNodeWithText("REJECT").performScrollTo().performClick()
        // A blank value adds nothing.
        formButton("Добавить", "Значение (напр. google.com)").performScrollTo().performClick()
        assertTrue(config.routingRules.isEmpty())
        rule.onNodeWithText("Значение (напр. google.com)").performTextInput("example.org")
        formButton("Добавить", "Значение (напр. google.com)").performScrollTo().performClick()
        scrollTo("DOMAIN: example.org")
        assertEquals(listOf(Triple(RuleType.DOMAIN, "example.org", RuleAction.REJECT)), config.routingRules.map { Triple(it.type, it.value, it.action) })
        // The first toggleable node is the new rule's switch, and tapping it sets enabled to
        // false.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        assertFalse(config.routingRules.single().enabled)

        // A preset replaces the whole list, hand-made rules included.
        scrollTo("🇷🇺 РФ напрямую")
        rule.onNodeWithText("🇷🇺 РФ напрямую").performScrollTo().performClick()
        rule.onNodeWithText("DOMAIN: example.org").assertDoesNotExist()
        // The first preset leaves 6 rules, all DIRECT; the hand-made DOMAIN rule is gone.
        assertEquals(6, config.routingRules.size)
        assertTrue(config.routingRules.all { it.action == RuleAction.DIRECT })
        scrollTo("🚫 Заблокировано")
        rule.onNodeWithText("🚫 Заблокировано").performScrollTo().performClick()
        // The second preset also replaces the list, with 8 rules and no GEOIP ones, and this list
        // is persisted.
        assertEquals(8, config.routingRules.size)
        assertTrue(config.routingRules.none { it.type == RuleType.GEOIP })
        assertEquals(8, AppConfig.load(rule.activity).routingRules.size)
    }

    @Test
    fun dnsAndScenes() {
        openConfig()
        scrollTo("1.1.1.1, 8.8.8.8")
        // Tapping the current server summary opens the DNS editor.
        rule.onNodeWithText("1.1.1.1, 8.8.8.8").performScrollTo().performClick()
        scrollTo("DNS серверы (через запятую)")
        rule.onNodeWithText("DNS серверы (через запятую)").performTextClearance()
        // The empty entry between the commas is dropped on save, so the stored list has 2 servers,
        // as checked below.
        rule.onNodeWithText("DNS серверы (через запятую)").performTextInput("9.9.9.9, , 149.112.112.112")
        rule.onNodeWithText("DoH URL").performTextInput("https://dns.example/q")
        scrollTo("Сохранить")
        rule.onNodeWithText("Сохранить").performScrollTo().performClick()
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), AppConfig.load(rule.activity).dns.servers)
        assertEquals("https://dns.example/q", config.dns.dohURL)
        // The summary now shows the saved list joined with commas.
        scrollTo("9.9.9.9, 149.112.112.112")

        scrollTo("0 сцен")
        rule.onNodeWithText("0 сцен").performScrollTo().performClick()
        scrollTo("Добавить сцену")
        rule.onNodeWithText("Добавить сцену").performScrollTo().performClick()
        scrollTo("Название сцены")
        rule.onNodeWithText("Название сцены").performTextInput("Дом")
        // A scene needs a condition value.
        formButton("Добавить", "Название сцены").performScrollTo().performClick()
        assertTrue(config.scenes.isEmpty())
        rule.onNodeWithText("Название WiFi сети").performTextInput("HomeNet")
        rule.onNodeWithText("Отключить").performScrollTo().performClick()
        formButton("Добавить", "Название сцены").performScrollTo().performClick()
        scrollTo("1 сцен")
        val scene = config.scenes.single()
        // The Wi-Fi name becomes one SSID condition, and the chosen action maps to DISCONNECT.
        assertEquals(listOf(SceneCondition(SceneConditionType.SSID, "HomeNet")), scene.conditions)
        assertEquals(SceneActionType.DISCONNECT, scene.action.type)
        assertEquals("Дом", AppConfig.load(rule.activity).scenes.single().name)
    }

    @Test
    fun perAppSplitTunnellingWithTheAppSelector() {
        // Two packages are installed on the shadow package manager, and the one flagged
        // FLAG_SYSTEM is listed with a "** " prefix.
        val pm = shadowOf(rule.activity.packageManager)
        listOf("org.example.maps" to "Карты", "org.example.system" to "Системное").forEach { (pkg, label) ->
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply {
                    packageName = pkg
                    nonLocalizedLabel = label
                    if (pkg.endsWith("system")) flags = ApplicationInfo.FLAG_SYSTEM
                }
            })
        }
        openSettings()
        // The selector button appears only once the first switch turns per-app mode on.
        rule.onNodeWithText("Выбрать приложения").assertDoesNotExist()
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        assertTrue(rule.classicVm.legacyConfig.value.perAppEnabled)
        rule.onNodeWithText("Выбрать приложения").performScrollTo().performClick()

        rule.awaitText("Карты")
        rule.onNodeWithText("Приложения (0)").assertExists()
        rule.onNodeWithText("Карты").performClick()
        rule.onNodeWithText("** Системное").assertExists()
        // Index 1 is the second app's switch, so both apps are now selected; tapping the first app
        // again drops the count to 1.
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Приложения (2)").assertExists()
        rule.onNodeWithText("Карты").performClick()
        rule.onNodeWithText("Приложения (1)").assertExists()
        // Nothing is saved until the selector is left.
        assertTrue(rule.classicVm.legacyConfig.value.perAppList.isEmpty())

        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Выбрано: 1").assertExists()
        // Leaving the selector saves only the package still selected.
        assertEquals(listOf("org.example.system"), VpnConfig.load(rule.activity).perAppList)
        rule.onNodeWithText("Выбрано: 1").performScrollTo().performClick()
        rule.awaitText("Карты")
        rule.onNodeWithText("Приложения (1)").assertExists()
    }

    @Test
    fun exportToClipboardAndImportBack() {
        // Changes to view model state are made on the UI thread.
        rule.runOnUiThread { rule.classicVm.addServer(Server(name = "Alpha", address = "a.example:443")) }
        openSettings()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        rule.onNodeWithText("Копировать").performScrollTo().performClick()
        val exported = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals("Конфиг скопирован", ShadowToast.getTextOfLatestToast())
        // Export must be the pretty-printed Gson form of the stored config, character for
        // character.
        assertEquals(GsonBuilder().setPrettyPrinting().create().toJson(AppConfig.load(rule.activity)), exported)

        // After removal the clipboard still holds the export, so the import restores Alpha.
        rule.runOnUiThread { rule.classicVm.removeServer(config.servers.single().id) }
        rule.onNodeWithText("Импорт").performScrollTo().performClick()
        assertEquals("Импортировано 1 серверов!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Alpha"), AppConfig.load(rule.activity).servers.map { it.name })

        // A config without servers is read as the legacy format and replaces the per-app settings.
        clipboard.setPrimaryClip(ClipData.newPlainText("c", VpnConfig(perAppEnabled = true, perAppList = listOf("a", "b")).toJSON()))
        rule.onNodeWithText("Импорт").performScrollTo().performClick()
        assertEquals("Legacy конфиг импортирован!", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Выбрано: 2").assertExists()

        // A JSON array is neither config form, so the import only shows a toast and the settings
        // screen stays.
        clipboard.setPrimaryClip(ClipData.newPlainText("c", "[1, 2]"))
        rule.onNodeWithText("Импорт").performScrollTo().performClick()
        assertEquals("Нет валидного конфига в буфере", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Технологии", substring = true).assertExists()
    }
}
