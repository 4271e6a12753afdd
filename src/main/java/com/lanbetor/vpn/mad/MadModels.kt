/*
 * Parses ISO-8601 timestamps, formats them as medium dates, and looks up localized strings by
 * dotted key, falling back to the key itself.
 */
package com.lanbetor.vpn.mad

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun parseDate(value: String?): Date? {
    value ?: return null
    // The patterns are tried in order, with milliseconds first. XXX accepts Z or an offset such as
    // +02:00, and a string that matches neither gives null.
    return listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX")
        .firstNotNullOfOrNull { pattern ->
            try {
                SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(value)
            } catch (_: Exception) { null }
        }
}

fun dateLabel(value: Date?): String =
    value?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) } ?: "—"

fun text(context: Context, key: String, vararg args: Any): String {
    // The key "plan.name" maps to the resource mad_plan_name; an id of 0 means no such string
    // exists.
    val id = context.resources.getIdentifier(
        "mad_" + key.replace('.', '_'), "string", context.packageName
    )
    val pattern = if (id != 0) context.getString(id) else key
    // The pattern is formatted only when args are given, using the configuration's first locale.
    return if (args.isEmpty()) pattern else String.format(context.resources.configuration.locales[0], pattern, *args)
}

@Composable
fun t(key: String, vararg args: Any): String {
    val context = LocalContext.current
    val id = context.resources.getIdentifier(
        "mad_" + key.replace('.', '_'), "string", context.packageName
    )
    // This is the same lookup as text, but it is read through stringResource during composition.
    val pattern = if (id != 0) stringResource(id) else key
    return if (args.isEmpty()) pattern else String.format(context.resources.configuration.locales[0], pattern, *args)
}
