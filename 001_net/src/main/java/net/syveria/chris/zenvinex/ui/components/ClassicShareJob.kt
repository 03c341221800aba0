/*
 * Renders the given graphics layer to a bitmap and passes it to ShareManager with the title and an
 * optional score link.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.layer.GraphicsLayer
import net.syveria.chris.zenvinex.platform.ShareManager

class ClassicShareJob(
    private val graphicsLayer: GraphicsLayer,
    private val scoreId: String?,
    private val shareTitle: String
) {
    suspend fun share() {
        val bitmap = graphicsLayer.toImageBitmap()
        // A null scoreId gives a null URL, so only the image and title are shared.
        val shareUrl = scoreId?.let { "$SCORE_SHARE_URL$it" }
        ShareManager.shareImage(bitmap, shareTitle, shareUrl)
    }
}
