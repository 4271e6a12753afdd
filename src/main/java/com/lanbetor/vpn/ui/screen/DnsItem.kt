/*
 * Renders the DNS settings as a lazy-list item through DNSSection. Its events either flip the
 * caller-owned expanded flag or send a config update.
 */
package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanbetor.vpn.data.model.AppConfig
import com.lanbetor.vpn.data.model.DNSConfig

internal class DnsItem(val appConfig: AppConfig, val onUpdateConfig: ((AppConfig) -> AppConfig) -> Unit, private val dnsExpanded: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val onToggleExpanded: () -> Unit = {
            dnsExpanded.value = !dnsExpanded.value
        }
        // Sends a transform instead of a finished AppConfig, so only dns is replaced on whichever
        // config onUpdateConfig applies it to.
        val onDnsChange: (newDns: DNSConfig) -> Unit = { newDns ->
            onUpdateConfig { config -> config.copy(dns = newDns) }
        }
        DNSSection(
            appConfig.dns,
            dnsExpanded.value,
            onToggleExpanded,
            onDnsChange
        )
    }
}
