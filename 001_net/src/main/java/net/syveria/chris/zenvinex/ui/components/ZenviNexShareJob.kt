package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.layer.GraphicsLayer
import net.syveria.chris.zenvinex.platform.ShareManager

/**
 * Partage post-partie : capture le [GraphicsLayer] donné, construit l'URL de
 * partage si un [scoreId] est disponible et délègue à [ShareManager.shareImage].
 */
class ZenviNexShareJob(
    private val graphicsLayer: GraphicsLayer,
    private val scoreId: String?,
    private val shareTitle: String
) {
    suspend fun share() {
        // The image shows the layer as it is when share() runs.
        val bitmap = graphicsLayer.toImageBitmap()
        // No link is built without a scoreId; the URL stays null.
        val shareUrl = scoreId?.let { "$SCORE_SHARE_URL$it" }
        ShareManager.shareImage(bitmap, shareTitle, shareUrl)
    }
}
