/*
 * Runs one QR scan when this composable enters composition and sends the outcome to one of two
 * callbacks. A remembered handler turns non-null scan contents into onResult and null contents
 * into onDismiss. The launcher is registered with that handler, and then the effect builds the
 * scan options and starts it.
 */
package com.lanbetor.vpn.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Запускает сканер QR через ActivityResult API.
 * При успешном сканировании вызывает onResult с содержимым кода,
 * иначе — onDismiss.
 */
@Composable
fun QRScannerLauncher(
    onResult: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on both callbacks, so the handler is rebuilt only when either one changes.
    val handleResult = remember(onResult, onDismiss) {
        { result: ScanIntentResult ->
            val contents = result.contents
            if (contents != null) onResult(contents) else onDismiss()
        }
    }
    val launcher = rememberLauncherForActivityResult(
        contract = ScanContract(),
        onResult = handleResult
    )

    // Keyed on Unit, so the scan starts once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        val options = ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt("Наведите камеру на QR-код сервера")
            setBeepEnabled(false)
            setOrientationLocked(true)
            setCameraId(0) // задняя камера
        }
        launcher.launch(options)
    }
}
