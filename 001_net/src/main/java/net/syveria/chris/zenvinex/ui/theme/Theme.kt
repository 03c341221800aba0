package net.syveria.chris.zenvinex.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Same value as yellowLibre; changing one does not change the other.
 */
val yellowStats    = Color(0xFFE8EA43) // rempli (stats)

val yellowLibre    = Color(0xFFE8EA43) // vide

val greenDescendant = Color(0xFF24CB24) // BG_VERT

val blueMontant    = Color(0xFF2C2CE4) // BG_BLEU

/**
 * Same value as textDark, so dark text on a BlackSec cell would not be visible.
 */
val BlackSec       = Color(0xFF333333) // BG_NOIR

val RedAnnonce     = Color(0xFFE92222) // BG_ROUGE

val cellPlayable   = Color(0xFFFFFFFF)     // Case blanche — à remplir

val cellPlayed     = Color(0xFFE8E3B7)   // Case déjà jouée

val cellAnnounced  = Color(0xFFF6B646)
// Case annoncée

val cellBorder     = Color(0xFFB6B1A6)     // Bordures de case

/**
 * Alpha 0x66 is 102/255, so this is black at about 40% opacity.
 */
val cellShadow     = Color(0x66000000)    // Ombre en dessous de la ligne courante

val grayRowLabel   = Color(0xFF938F86)    // Label ligne grisé

val DividerColor   = Color(0xFF909090)     // Séparateurs

val textDark       = Color(0xFF333333)    // Texte sur fond clair

val textWhite      = Color(0xFFFFFFFF)    // Texte sur fond sombre

val textLightGray  = Color(0xFFAAAAAA)
val textRed        = Color(0xFFCC0000)

// ============================================================
// MaterialTheme wrapper
// ============================================================

@Composable
fun ZenviNexTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to false, so the light scheme applies unless the caller passes true.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography  = Typography(),
        content     = content
    )
}

/**
 * Roles not listed here keep the Material3 light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary   = Color(0xFFFF5722),
    onPrimary = Color.White,
    primaryContainer = yellowStats,
    secondary  = greenDescendant,
    onSecondary = textWhite,
    surface   = cellPlayable,
    onSurface = textDark,
    background = Color(0xFFF5F5F5),
    onBackground = textDark,
    error      = RedAnnonce,
    onError    = Color.White
)

/**
 * Primary, secondary and error match the light scheme; only surface and background colours differ.
 */
private val DarkColorScheme = darkColorScheme(
    primary     = Color(0xFFFF5722),
    onPrimary   = Color.White,
    primaryContainer = yellowStats,
    secondary   = greenDescendant,
    onSecondary = textWhite,
    surface     = Color(0xFF1E1E1E),
    onSurface   = Color.White,
    background  = Color(0xFF121212),
    onBackground = textWhite,
    error       = RedAnnonce,
    onError     = Color.White
)

val MaterialTheme.zenvinexColors: ColorScheme
    @Composable @ReadOnlyComposable get() = colorScheme
