package net.syveria.chris.zenvinex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.lancer0
import zenvinex.composeapp.generated.resources.lancer1
import zenvinex.composeapp.generated.resources.lancer2
import zenvinex.composeapp.generated.resources.lancer3

/**
 * Composant principal affichant la zone de dés (dés + bouton relancer)
 *
 * Ce composant orchestre l'affichage complet de la zone de dés, incluant
 * les dés et le bouton de lancer. Il gère également le calcul adaptatif
 * de la taille des dés en fonction de l'espace disponible.
 *
 * @param state État actuel de la zone de dés (valeurs, compteurs, etc.)
 * @param modifier Modificateur Compose pour personnaliser le layout
 * @param diceColor Couleur du thème pour les dés (optionnelle)
 * @param enabled Active/désactive toutes les interactions
 * @param rollAnimationState État de l'animation de lancer de dés
 * @param onRoll Callback appelé lors du clic sur le bouton lancer
 * @param onDiceClick Callback appelé lors du clic sur un dé (paramètre = index du dé)
 */
@Composable
fun DiceZone(
    state: DiceZoneState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    rollAnimationState: DiceRollAnimationState = DiceRollAnimationState(),
    diceColor: String? = null,
    onRoll: () -> Unit = {},
    onDiceClick: (index: Int) -> Unit = {}
) {
    // The dice size follows the measured width. For example, a 400dp width gives (400 - 16) / 7.2
    // ≈ 53.3dp, and 300dp gives about 39.4dp, which is raised to the 48dp minimum.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(8.dp)
    ) {
        // Calculer la taille des dés une seule fois par changement de largeur
        val diceSize = remember(maxWidth) { calculateDiceSize(maxWidth) }

        // The row holds the 5 dice plus the button, all with the same size, and SpaceEvenly
        // spreads the remaining width between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Les dés
            state.dice.forEachIndexed { index, dice ->
                val shouldAnimate = rollAnimationState.shouldAnimate(index)
                // Before the first roll of a turn, the dice cannot be selected for a reroll.
                val canReroll = enabled && state.hasRolled && state.canRoll

                // Mémorisation du callback onClick
                val onDiceItemClick = remember(onDiceClick, index) {
                    { onDiceClick(index) }
                }

                Dice(
                    state = dice,
                    size = diceSize,
                    enabled = canReroll,
                    isRolling = shouldAnimate,
                    diceIndex = index,
                    diceColor = diceColor,
                    onClick = onDiceItemClick
                )
            }

            // Le bouton relancer
            RollButton(
                rollCount = state.rollCount,
                maxRolls = state.maxRolls,
                enabled = enabled && state.canRoll,
                size = diceSize,
                onClick = onRoll
            )
        }
    }
}

/**
 * Calcule la taille optimale des dés en fonction de la largeur disponible
 *
 * Cette fonction adapte automatiquement la taille des dés pour remplir
 * correctement l'espace horizontal tout en respectant les limites min/max.
 *
 * @param availableWidth Largeur disponible pour la zone de dés
 * @return Taille calculée pour chaque élément (dé ou bouton)
 */
fun calculateDiceSize(availableWidth: Dp): Dp {
    // Padding externe: 8dp de chaque côté = 16dp
    val usableWidth = availableWidth - 16.dp

    // Diviseur couvrant les 6 éléments et les espaces entre eux
    val elementWidth = usableWidth / 7.2f

    // Appliquer les limites min/max
    return elementWidth.coerceIn(48.dp, 64.dp)
}

/**
 * Bouton de lancer des dés avec affichage du nombre de lancers
 *
 * Ce bouton affiche une image différente selon le nombre de lancers
 * déjà effectués (0, 1, 2 ou 3).
 *
 * @param rollCount Nombre de lancers déjà effectués ce tour
 * @param maxRolls Nombre maximum de lancers autorisés
 * @param enabled Bouton actif ou inactif
 * @param size Taille du bouton (égale à celle des dés)
 * @param onClick Callback appelé lors du clic
 * @param modifier Modificateur Compose supplémentaire
 */
@Composable
private fun RollButton(
    rollCount: Int,
    maxRolls: Int,
    enabled: Boolean,
    size: Dp = 64.dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Sélection de l'image selon le nombre de lancers
    val imageResource = when (rollCount) {
        // The image depends only on rollCount, not on maxRolls, so any count above 3 shows lancer0
        // again.
        0 -> Res.drawable.lancer0  // Premier lancer
        1 -> Res.drawable.lancer1  // Deuxième lancer
        2 -> Res.drawable.lancer2  // Troisième lancer
        3 -> Res.drawable.lancer3  // Quatrième lancer
        else -> Res.drawable.lancer0 // Par défaut
    }

    // Mémorisation du callback onClick
    val onButtonClick = remember(onClick) { { onClick() } }

    Box(
        modifier = modifier
            .size(size)
            .clickable(
                enabled = enabled,
                onClick = onButtonClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The description gives the number of the next roll, so a rollCount of 0 reads "Lancer 1".
        Image(
            painter = painterResource(imageResource),
            contentDescription = "Lancer ${rollCount + 1}",
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Effectue un lancer de dés
 *
 * @return Nouvel état avec les dés relancés et le compteur incrémenté, ou l'état inchangé si max atteint
 */
fun DiceZoneState.roll(): DiceZoneState {
    // When no roll is allowed, the same instance is returned, so the dice and rollCount stay
    // exactly as they were.
    if (!canRoll) return this

    // This is read before the increment below, so it is true only for the first roll of the turn.
    val isFirstRoll = rollCount == 0

    return copy(
        dice = rollDice(dice, isFirstRoll),
        rollCount = rollCount + 1
    )
}

/**
 * Bascule l'état "à relancer" d'un dé donné
 *
 * Marque ou démarque un dé pour qu'il soit relancé au prochain
 * lancer. Ne fonctionne que si le joueur a déjà lancé au moins
 * une fois et peut encore lancer.
 *
 * @param index Index du dé à basculer
 * @return Nouveau state avec le dé marqué/démarqué, ou l'état inchangé si impossible
 */
fun DiceZoneState.toggleDiceToReroll(index: Int): DiceZoneState {
    // Out-of-range indexes are ignored instead of throwing. Dice can be toggled only after the
    // first roll and while rolls remain, which is the same rule the UI uses for canReroll.
    if (index !in dice.indices || !hasRolled || !canRoll) return this

    val newDice = dice.toMutableList()
    // toMutableList makes a copy, so the receiver's dice list is never changed.
    newDice[index] = newDice[index].copy(toReroll = !newDice[index].toReroll)

    return copy(dice = newDice)
}

/**
 * Réinitialise l'état pour un nouveau tour
 *
 * Remet le compteur de lancers à zéro et réinitialise les 5 dés
 * à leur état initial.
 *
 * @return Nouvel état prêt pour un nouveau tour de jeu
 */
fun DiceZoneState.resetTurn(): DiceZoneState {
    // This builds a new state instead of using copy, so every field other than dice, rollCount and
    // maxRolls goes back to its default. The turn always has 5 dice, whatever the previous list
    // held.
    return DiceZoneState(
        dice = List(5) { DiceState() },
        rollCount = 0,
        maxRolls = maxRolls
    )
}

/**
 * Restaure un état de dés à partir d'un snapshot sauvegardé
 *
 * @param values Tableau des valeurs des dés (5 valeurs)
 * @param toReroll Tableau des états "toReroll" (5 booléens)
 * @param rollCount Nombre de lancers déjà effectués
 * @return Nouvel état restauré
 */
fun DiceZoneState.restore(
    values: IntArray,
    toReroll: BooleanArray,
    rollCount: Int
): DiceZoneState {
    // This always gives 5 dice. Shorter arrays are filled with value 0 and toReroll false, and
    // extra entries are dropped.
    val restoredDice = List(5) { index ->
        DiceState(
            value = values.getOrElse(index) { 0 },
            toReroll = toReroll.getOrElse(index) { false }
        )
    }

    // copy keeps maxRolls and the other fields. The restored rollCount is not checked against
    // maxRolls.
    return copy(
        dice = restoredDice,
        rollCount = rollCount
    )
}
