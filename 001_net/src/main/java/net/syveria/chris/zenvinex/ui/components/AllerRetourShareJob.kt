package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.layer.GraphicsLayer
import net.syveria.chris.zenvinex.platform.ShareManager

/**
 * Partage post-partie : capture le [GraphicsLayer] donné, construit l'URL de
 * partage si un [scoreId] est disponible et délègue à [ShareManager.shareImage].
 */
class AllerRetourShareJob(
    private val graphicsLayer: GraphicsLayer,
    private val scoreId: String?,
    private val shareTitle: String
) {
    suspend fun share() {
        val bitmap = graphicsLayer.toImageBitmap()
        // A null scoreId yields a null URL, so only the captured image and the title are passed
        // on.
        val shareUrl = scoreId?.let { "$SCORE_SHARE_URL$it" }
        ShareManager.shareImage(bitmap, shareTitle, shareUrl)
    }
}
