package com.lanbetor.vpn.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateList

// Reports a snapshot of the current selection when the effect is disposed
class SelectionDisposable(
    private val onSelectionChanged: (List<String>) -> Unit,
    private val selected: SnapshotStateList<String>
) : DisposableEffectResult {
    /**
     * Copies the list so the callback gets a fixed selection unaffected by later edits.
     */
    override fun dispose() {
        onSelectionChanged(selected.toList())
    }
}
