package net.syveria.chris.zenvinex.ui.components

import androidx.compose.ui.graphics.layer.GraphicsLayer
import net.syveria.chris.zenvinex.platform.ShareManager

/** Adresse d'une partie partagée : [SCORE_SHARE_URL] + scoreId. */
const val SCORE_SHARE_URL = "https://scores.example/game/"

/**
 * Share the score board image. If a scoreId is available, appends a game URL.
 */
suspend fun shareScoreImage(
    graphicsLayer: GraphicsLayer,
    scoreId: String?,
    playerName: String,
    opponentName: String,
) {
    val bitmap = graphicsLayer.toImageBitmap()
    // Without a scoreId the URL stays null, so the image is shared with only the title.
    val shareUrl = scoreId?.let { "$SCORE_SHARE_URL$it" }
    ShareManager.shareImage(
        bitmap,
        "$playerName vs $opponentName",
        shareUrl,
    )
}
