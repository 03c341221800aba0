/*
 * Copies a string to the desktop system clipboard through AWT. Any failure is logged and
 * swallowed, so callers never see an exception.
 */
package net.syveria.chris.zenvinex.platform

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import net.syveria.chris.zenvinex.util.Log

/**
 * Desktop implementation of ClipboardManager.
 */
object ClipboardManager {
    fun copyToClipboard(text: String) {
        try {
            val clipboard = Toolkit.getDefaultToolkit().systemClipboard
            val selection = StringSelection(text)
            // The selection also acts as the clipboard ownership listener.
            clipboard.setContents(selection, selection)
        } catch (e: Exception) {
            Log.d("ClipboardManager") { "Clipboard copy failed: ${e.message}" }
        }
    }
}
