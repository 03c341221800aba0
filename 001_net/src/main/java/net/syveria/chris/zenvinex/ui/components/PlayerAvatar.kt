/*
 * Draws a circular player avatar chosen by the PlayerType subtype: a bundled image for a bot
 * level, a remote photo for an online player, or white initials on a coloured disc. The online
 * path falls back to the green initials disc when the URL is missing or loading fails, and shows
 * initials under the photo until it arrives. Both initials paths derive their text from
 * getInitials, and every path applies the caller's size and modifier before clipping to a circle.
 */
package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import org.jetbrains.compose.resources.painterResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.bot_confirme
import zenvinex.composeapp.generated.resources.bot_debutant
import zenvinex.composeapp.generated.resources.bot_difficile
import zenvinex.composeapp.generated.resources.bot_impossible
import zenvinex.composeapp.generated.resources.bot_normal

/**
 * Affiche l'avatar d'un joueur selon son type
 */
@Composable
fun PlayerAvatar(
    playerType: PlayerType,
    playerName: String,
    size: Dp = 48.dp,
    modifier: Modifier = Modifier
) {
    // Local players always get InitialsAvatar's default blue background, while online players
    // without a photo get green.
    when (playerType) {
        is PlayerType.Bot -> BotAvatar(playerType.level, size, modifier)
        is PlayerType.Online -> OnlineAvatar(playerType.photoUrl, playerName, size, modifier)
        is PlayerType.Local -> InitialsAvatar(playerName, size, modifier)
    }
}

/**
 * The level is clamped to 0..4 before choosing the drawable, so -1 shows bot_debutant and 7 shows
 * bot_impossible. The content description uses the unclamped level plus one, so level 7 reads "Bot
 * niveau 8".
 */
@Composable
private fun BotAvatar(
    level: Int,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // Mapper niveau 0-4 vers les images
    val botImage = when (level.coerceIn(0, 4)) {
        0 -> Res.drawable.bot_debutant    // Level 0 = Débutant
        1 -> Res.drawable.bot_normal      // Level 1 = Normal
        2 -> Res.drawable.bot_confirme    // Level 2 = Confirmé
        3 -> Res.drawable.bot_difficile   // Level 3 = Difficile
        4 -> Res.drawable.bot_impossible  // Level 4 = Impossible
        else -> Res.drawable.bot_confirme
    }
    
    Image(
        painter = painterResource(botImage),
        contentDescription = "Bot niveau ${level + 1}",
        modifier = modifier
            .size(size)
            .clip(CircleShape),
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun OnlineAvatar(
    photoUrl: String?,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // A null or blank URL renders initials straight away, without creating any load state.
    if (photoUrl.isNullOrBlank()) {
        // Fallback: initiales
        InitialsAvatar(name, size, modifier, backgroundColor = Color(0xFF4CAF50))
    } else {
        // Image depuis URL
        var imageLoaded by remember { mutableStateOf(false) }
        // Both flags are set only from AsyncImage callbacks. Once onError sets hasError,
        // recomposition swaps the whole Box for a plain InitialsAvatar.
        var hasError by remember { mutableStateOf(false) }
        
        if (hasError) {
            // Fallback: initiales
            InitialsAvatar(name, size, modifier, backgroundColor = Color(0xFF4CAF50))
        } else {
            // The green background and the initials stay visible behind the image until it has
            // loaded and covers them.
            Box(
                modifier = modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(Color(0xFF4CAF50)), // Fond derrière l'image
                contentAlignment = Alignment.Center
            ) {
                // Afficher les initiales pendant le chargement
                if (!imageLoaded) {
                    // This text sits under the image because AsyncImage is declared after it in
                    // the Box. Once onSuccess sets imageLoaded, the text is removed.
                    Text(
                        text = getInitials(name),
                        color = Color.White,
                        fontSize = (size.value * 0.4f).sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                // Essayer de charger l'image
                AsyncImage(
                    model = photoUrl,
                    contentDescription = "Photo de $name",
                    modifier = Modifier
                        .size(size)
                        .clip(CircleShape),
                    onSuccess = { imageLoaded = true },
                    onError = { hasError = true },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

@Composable
private fun InitialsAvatar(
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFF1976D2)
) {
    // Font size is 40% of the avatar size, so the default 48.dp gives 19.2.sp.
    val initials = getInitials(name)
    
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = initials,
            color = Color.White,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Extrait les initiales d'un nom (première lettre des 2 premiers mots)
 */
private fun getInitials(name: String): String {
    // Trimming first makes a name of only spaces return "?" instead of reaching first() on an
    // empty string.
    val trimmed = name.trim()
    if (trimmed.isEmpty()) return "?"
    
    // The split is on single spaces, so filtering out empty parts keeps "a  b" to two words. Tabs
    // and other whitespace do not split words.
    val parts = trimmed.split(" ").filter { it.isNotEmpty() }
    
    return when {
        // For example, "jean paul dupont" gives "JP", and any words after the second are ignored.
        parts.size >= 2 -> {
            // Prendre première lettre des 2 premiers mots
            "${parts[0].first().uppercase()}${parts[1].first().uppercase()}"
        }
        // A single word of two or more characters, for example "max", gives "MA".
        trimmed.length >= 2 -> {
            // Prendre les 2 premières lettres
            trimmed.take(2).uppercase()
        }
        else -> {
            // Une seule lettre
            trimmed.first().uppercase()
        }
    }
}
