package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.random.Random
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.*

@Composable
fun Dice(
    state: DiceState,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    enabled: Boolean = true,
    isRolling: Boolean = false,
    diceIndex: Int = 0,
    diceColor: String? = null,
    onClick: () -> Unit = {}
) {
    // État pour suivre la valeur affichée (cycle pendant le roulage)
    var displayedValue by remember { mutableStateOf(state.value) }
    
    // Changer l'image pendant le roulage
    LaunchedEffect(isRolling) {
        // This effect is keyed on isRolling, so when rolling ends it is cancelled and restarted,
        // cutting any running cycle short. A die whose value is 0 never animates and keeps showing
        // its blank face.
        if (isRolling && state.value > 0) {
            // Attendre l'effet de décalage avant de commencer le cycle
            delay(diceIndex * 50L)
            
            // Cycle rapide entre les valeurs pendant le roulage
            val numberOfChanges = 8 // Nombre de cycles d'animation
            // Diviser la durée restante du roulage par le nombre de cycles
            val intervalMs = (DICE_ROLL_ANIMATION_DURATION - diceIndex * 50) / numberOfChanges
            // The stagger delay plus the eight intervals add up to about 400 ms for every die. At
            // index 0 that is 0 + 8 × 50 ms. At index 2 it is 100 ms + 8 × 37 ms, so the dice
            // settle at roughly the same moment.
            repeat(numberOfChanges) {
                // The upper bound is exclusive, so this gives 1 to 6.
                displayedValue = Random.nextInt(1, 7)
                delay(intervalMs.toLong())
            }
            
            // Après le roulage, montrer la vraie valeur
            displayedValue = state.value
        } else {
            // Quand on arrête de rouler, afficher la valeur actuelle
            displayedValue = state.value
        }
    }
    
    // Afficher la vraie valeur quand on revient en état normal
    LaunchedEffect(state.value) {
        // The isRolling read here is the value from the composition that started this effect. A
        // value that changes during a roll is shown by the rolling effect once its cycle ends.
        if (!isRolling) {
            displayedValue = state.value
        }
    }
    // Déterminer l'image à afficher selon la valeur, le toReroll et l'état de roulage
    val imageResource = when {
        // The order matters here. A value of 0 or a toReroll flag shows the blank face before the
        // rolling branch is checked, so the cycling images only appear on a rolled die that is not
        // marked to reroll.
        state.value == 0 -> getDiceDrawable(0, diceColor) // Valeur initiale (dé non lancé)
        state.toReroll -> getDiceDrawable(0, diceColor) // Dé à relancer
        isRolling -> getDiceDrawable(displayedValue, diceColor) // Animation en cours - afficher la valeur changeante
        else -> getDiceDrawable(state.value, diceColor) // Afficher la vraie valeur lancée
    }
    
    // Clicks are off while the value is 0, so a die that has not been rolled cannot be toggled.
    Box(
        modifier = modifier
            .size(size)
            .diceRollAnimation(
                isRolling = isRolling,
                diceIndex = diceIndex
            )
            .clickable(enabled = enabled && state.value > 0) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(imageResource),
            contentDescription = if (state.toReroll) {
                stringResource(Res.string.dice_to_reroll_description)
            } else {
                stringResource(Res.string.dice_value_description, state.value)
            },
            modifier = Modifier
                .fillMaxSize()
        )
    }
}

/**
 * Values outside 1 to 6 map to the blank face. A null colour and any colour not listed here both
 * fall back to the default set.
 */
private fun getDiceDrawable(value: Int, color: String? = null): DrawableResource {
    if (color == null) {
        // Fallback sur les images originales si aucune couleur n'est spécifiée
        return when (value) {
            1 -> Res.drawable.de1
            2 -> Res.drawable.de2
            3 -> Res.drawable.de3
            4 -> Res.drawable.de4
            5 -> Res.drawable.de5
            6 -> Res.drawable.de6
            else -> Res.drawable.de0
        }
    }
    
    // Colour names are matched exactly, including case.
    return when (color) {
        "argent" -> when (value) {
            1 -> Res.drawable.de1_argent
            2 -> Res.drawable.de2_argent
            3 -> Res.drawable.de3_argent
            4 -> Res.drawable.de4_argent
            5 -> Res.drawable.de5_argent
            6 -> Res.drawable.de6_argent
            else -> Res.drawable.de0_argent
        }
        "bleu" -> when (value) {
            1 -> Res.drawable.de1_bleu
            2 -> Res.drawable.de2_bleu
            3 -> Res.drawable.de3_bleu
            4 -> Res.drawable.de4_bleu
            5 -> Res.drawable.de5_bleu
            6 -> Res.drawable.de6_bleu
            else -> Res.drawable.de0_bleu
        }
        "gris" -> when (value) {
            1 -> Res.drawable.de1_gris
            2 -> Res.drawable.de2_gris
            3 -> Res.drawable.de3_gris
            4 -> Res.drawable.de4_gris
            5 -> Res.drawable.de5_gris
            6 -> Res.drawable.de6_gris
            else -> Res.drawable.de0_gris
        }
        "noir" -> when (value) {
            1 -> Res.drawable.de1_noir
            2 -> Res.drawable.de2_noir
            3 -> Res.drawable.de3_noir
            4 -> Res.drawable.de4_noir
            5 -> Res.drawable.de5_noir
            6 -> Res.drawable.de6_noir
            else -> Res.drawable.de0_noir
        }
        "vert" -> when (value) {
            1 -> Res.drawable.de1_vert
            2 -> Res.drawable.de2_vert
            3 -> Res.drawable.de3_vert
            4 -> Res.drawable.de4_vert
            5 -> Res.drawable.de5_vert
            6 -> Res.drawable.de6_vert
            else -> Res.drawable.de0_vert
        }
        "blanc" -> when (value) {
            1 -> Res.drawable.de1_blanc
            2 -> Res.drawable.de2_blanc
            3 -> Res.drawable.de3_blanc
            4 -> Res.drawable.de4_blanc
            5 -> Res.drawable.de5_blanc
            6 -> Res.drawable.de6_blanc
            else -> Res.drawable.de0_blanc
        }
        "jaune" -> when (value) {
            1 -> Res.drawable.de1_jaune
            2 -> Res.drawable.de2_jaune
            3 -> Res.drawable.de3_jaune
            4 -> Res.drawable.de4_jaune
            5 -> Res.drawable.de5_jaune
            6 -> Res.drawable.de6_jaune
            else -> Res.drawable.de0_jaune
        }
        "rouge" -> when (value) {
            1 -> Res.drawable.de1_rouge
            2 -> Res.drawable.de2_rouge
            3 -> Res.drawable.de3_rouge
            4 -> Res.drawable.de4_rouge
            5 -> Res.drawable.de5_rouge
            6 -> Res.drawable.de6_rouge
            else -> Res.drawable.de0_rouge
        }
        "taupe" -> when (value) {
            1 -> Res.drawable.de1_taupe
            2 -> Res.drawable.de2_taupe
            3 -> Res.drawable.de3_taupe
            4 -> Res.drawable.de4_taupe
            5 -> Res.drawable.de5_taupe
            6 -> Res.drawable.de6_taupe
            else -> Res.drawable.de0_taupe
        }
        else -> when (value) {
            // Couleur inconnue, fallback sur les images originales
            1 -> Res.drawable.de1
            2 -> Res.drawable.de2
            3 -> Res.drawable.de3
            4 -> Res.drawable.de4
            5 -> Res.drawable.de5
            6 -> Res.drawable.de6
            else -> Res.drawable.de0
        }
    }
}

/**
 * Génère une valeur aléatoire de dé localement.
 * Pour le multijoueur en ligne, utilisez ServerGameClient.rollDice()
 */
@Deprecated(
    message = "Utiliser ServerGameClient.rollDice() pour les parties en ligne",
    level = DeprecationLevel.WARNING
)
fun rollDiceValue(): Int = Random.nextInt(1, 7)

/**
 * Lance les dés localement pour les dés marqués "à relancer".
 * Pour le multijoueur en ligne, utilisez ServerGameClient.rollDice()
 */
@Deprecated(
    message = "Utiliser ServerGameClient.rollDice() pour les parties en ligne",
    level = DeprecationLevel.WARNING
)
/**
 * On the first roll every die is rolled whatever its flag. Each result has toReroll cleared, kept
 * dice are returned unchanged, and the list keeps its size and order.
 */
fun rollDice(currentState: List<DiceState>, isFirstRoll: Boolean = false): List<DiceState> {
    return currentState.map { dice ->
        if (isFirstRoll || dice.toReroll) {
            DiceState(value = rollDiceValue(), toReroll = false)
        } else {
            dice
        }
    }
}
