/*
 * Shares on the desktop by handing the work to the operating system. An image is written as a PNG
 * into a temporary folder and opened with its default application. Text is parsed as a URI and
 * opened in the browser. Failures are only logged.
 */
package net.syveria.chris.zenvinex.platform

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toAwtImage
import java.awt.Desktop
import java.io.File
import java.net.URI
import javax.imageio.ImageIO
import net.syveria.chris.zenvinex.util.Log

/**
 * Desktop implementation of ShareManager.
 */
object ShareManager {
    fun shareImage(image: ImageBitmap, title: String, shareText: String? = null) {
        try {
            val tmpDir = File(System.getProperty("java.io.tmpdir"), "zenvinex")
            tmpDir.mkdirs()
            // The file name is fixed, so each share overwrites the previous image.
            val file = File(tmpDir, "zenvinex_score.png")
            ImageIO.write(image.toAwtImage(), "PNG", file)
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(file)
            }
        } catch (e: Exception) {
            Log.d("ShareManager") { "Share failed: ${e.message}" }
        }
    }

    fun shareText(title: String, text: String) {
        try {
            if (Desktop.isDesktopSupported()) {
                // Text that is not a valid URI makes the URI constructor throw, and that ends in
                // the catch below.
                Desktop.getDesktop().browse(URI(text))
            }
        } catch (e: Exception) {
            Log.d("ShareManager") { "Share text failed: ${e.message}" }
        }
    }
}
