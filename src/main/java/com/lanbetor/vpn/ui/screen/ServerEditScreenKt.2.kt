package com.lanbetor.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lanbetor.vpn.data.model.ProxyProtocol
import com.lanbetor.vpn.data.model.ProxyTransport
import com.lanbetor.vpn.data.model.TLSMode
import com.lanbetor.vpn.data.model.TurnSource
import com.lanbetor.vpn.ui.component.VpnCard
import com.lanbetor.vpn.ui.component.VpnTextField
import com.lanbetor.vpn.ui.theme.textSecondary

// Card with username and password fields and a TLS switch.
@Composable private fun SimpleAuthFields(username: String, onUsername: (String) -> Unit, password: String, onPassword: (String) -> Unit, tls: Boolean, onTLS: (Boolean) -> Unit, title: String) { VpnCard(title, Icons.Filled.Security) { VpnTextField(username, onUsername, "Username", Icons.Filled.Person); VpnTextField(password, onPassword, "Password", Icons.Filled.Key, isPassword=true); Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.SpaceBetween) { Text("TLS", color=textSecondary); Switch(tls, onCheckedChange=onTLS) } } }
/**
 * Each setter only replaces the held value, and composables that read this state during
 * composition are then scheduled to recompose. Writing a value equal to the current one may skip
 * that, depending on the equality policy the state was created with. Internal setters can also be
 * called from other files in the module.
 */
internal fun setStringState2(state: MutableState<String>, s: String) { state.value = s }
internal fun setStringState5(state: MutableState<String>, s: String) { state.value = s }
/**
 * Stores the protocol as given, with no check against the current value, so selecting the same
 * protocol again is a plain rewrite.
 */
internal fun setProtocolState8(state: MutableState<ProxyProtocol>, protocol: ProxyProtocol) { state.value = protocol }
/**
 * Private setters are reachable only from this file. Each takes the target state explicitly, so
 * the state passed in decides which field changes, not the suffix in the name.
 */
private fun setStringState11(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState14(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState17(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState20(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState23(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState26(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState29(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState32(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState35(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState38(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState41(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState44(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState47(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState50(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState53(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState56(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState59(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState62(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState65(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState68(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState71(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState74(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState77(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState80(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState83(state: MutableState<String>, s: String) { state.value = s }
/**
 * Transport and TLS mode are written by separate setters, and nothing here keeps the two
 * consistent with each other. A caller changing one must update the other itself if they depend on
 * each other.
 */
private fun setTransportState86(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
private fun setTlsModeState89(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState92(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState95(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState98(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState101(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState104(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState107(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState110(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState113(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState116(state: MutableState<String>, s: String) { state.value = s }
private fun setTransportState119(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
private fun setTlsModeState122(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState125(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState128(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState131(state: MutableState<String>, s: String) { state.value = s }
private fun setTransportState134(state: MutableState<ProxyTransport>, transport: ProxyTransport) { state.value = transport }
private fun setTlsModeState137(state: MutableState<TLSMode>, mode: TLSMode) { state.value = mode }
private fun setStringState140(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState143(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState146(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState149(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState152(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState155(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState158(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState161(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState164(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState167(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState173(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState176(state: MutableState<String>, s: String) { state.value = s }
/**
 * Replaces the turn source without touching any related string fields. Their text stays as it was
 * after the source changes.
 */
internal fun setTurnSourceState185(state: MutableState<TurnSource>, source: TurnSource) { state.value = source }
internal fun setStringState188(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState191(state: MutableState<String>, s: String) { state.value = s }
internal fun setStringState194(state: MutableState<String>, s: String) { state.value = s }
internal fun setStringState200(state: MutableState<String>, s: String) { state.value = s }
