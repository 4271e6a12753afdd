package com.lanbetor.vpn

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ListsDebugTest {
    @get:Rule
    val rule = createAndroidComposeRule<ClassicActivity>()

    @Test
    fun dump() {
        println("FILES " + rule.activity.filesDir + " " + rule.activity.filesDir.list()?.toList())
        println("CFG " + rule.classicVm.appConfig.value.servers.map { it.name })
        println(rule.onRoot().printToString())
    }
}
