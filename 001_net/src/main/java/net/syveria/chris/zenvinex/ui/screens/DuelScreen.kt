package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.syveria.chris.zenvinex.game.ScoreCalculator
import net.syveria.chris.zenvinex.ui.components.RemarkableScoreType
import net.syveria.chris.zenvinex.ui.components.ScoreCellState
import net.syveria.chris.zenvinex.ui.components.ScoreGridState

private const val ROWS = 19
private const val COLS = 6

/**
 * État initial de la grille pour le duel
 */
fun createInitialGridState(): DuelGridState {
    // Columns 1, 4 and 5 can be filled in any order from the start; columns 2 and 3 open one cell
    // at a time.
    val cellJouable = IntArray(ROWS * COLS).apply {
        // Activer les cellules des colonnes 1, 4 et 5 pour les rows 0-15 sauf 6-7
        for (row in 0..15) {
            // Rows 6 and 7 hold Haut and Bonus, which updateColumnTotals computes; they are never
            // played.
            val isSkippedRow = (row == 6 || row == 7)
            if (!isSkippedRow) {
                this[row * COLS + 1] = 1  // col 1
                this[row * COLS + 4] = 1  // col 4
                this[row * COLS + 5] = 1  // col 5
            }
        }
        // Activer la première cellule des colonnes 2 et 3
        this[2] = 1  // row 0, col 2
        // Index 93 is row 15, column 3, so column 3 starts from the bottom.
        this[93] = 1 // row 15, col 3
    }

    return DuelGridState(
        cellJouable = cellJouable,
        colDes = 2,   // row 0, col 2
        colMon = 93   // row 15, col 3
    )
}

/**
 * Convertit DuelGridState en ScoreGridState pour l'affichage
 */
fun DuelGridState.toScoreGridState(
    diceValues: IntArray,
    rollCount: Int
): ScoreGridState {
    val cells = List(ROWS) { row ->
        List(COLS) { col ->
            val idx = row * COLS + col
            // Rows 6, 7, 16, 17 and 18 hold computed totals.
            val isSumRow = row in listOf(6, 7, 16, 17, 18)

            // Calcul du score à afficher
            val score = when {
                // Cellule déjà jouée: afficher le score sauvegardé
                cellJouee[idx] == 1 -> cellScores[idx]

                // Lignes de totaux: afficher le total sauvegardé
                isSumRow && col > 0 -> {
                    // Vérifier si au moins une cellule de la colonne a été jouée
                    val hasPlayedCells = (0 until ROWS).any { r ->
                        r !in listOf(6, 7, 16, 17, 18) && cellJouee[r * COLS + col] == 1
                    }
                    // A column with no played cell shows blank totals rather than its stored
                    // values.
                    if (hasPlayedCells) cellScores[idx] else null
                }
                else -> null
            }

            // Column 0 holds the labels and is never clickable, whatever cellJouable says.
            val isPlayable = cellJouable[idx] == 1 && cellJouee[idx] == 0 && col > 0

            ScoreCellState(
                // Score principal & flag d'annonce
                score = score,
                isPlayable = isPlayable,
                isAnnounced = (idx == cellAnn && annBlock),
                // Score potentiel à afficher en blanc
                potentialScore = if (isPlayable && rollCount > 0) {
                    // Afficher le score potentiel dès qu'on a c1 (premier tirage)
                    if (diceValues.any { it > 0 }) {
                        // Dice at 0 count as not yet rolled, so no potential score shows until at
                        // least one die is non-zero.
                        calculatePotentialScore(row, col, diceValues, rollCount, this@toScoreGridState)
                    } else null
                } else null
            )
        }
    }

    // Calculer le total global depuis la DERNIÈRE ligne (total global)
    val totalScore = cells[18]
        .drop(1) // Ignorer col 0 (label)
        .mapNotNull { it.score }
        .sum()

    return ScoreGridState(
        cells = cells,
        totalScore = totalScore,
        announcedCell = if (annBlock && cellAnn > 0) {
            // cellAnn 0 means no announcement, because placeScore resets it to 0; index 0 is a
            // label cell anyway. Example: 33 maps to (5, 3).
            Pair(cellAnn / COLS, cellAnn % COLS)
        } else null
    )
}

/**
 * Calcule le score potentiel pour une cellule (affiché en blanc)
 */
internal fun calculatePotentialScore(
    row: Int,
    col: Int,
    diceValues: IntArray,
    rollCount: Int,
    gridState: DuelGridState
): Int {
    // Les combinaisons de yams après 1er tirage = 0
    if (col == 4 && rollCount > 1) return 0
    // Sauf si la cellule a été annoncée
    if (col == 5 && rollCount > 1 && (!gridState.annBlock || gridState.cellAnn != (row * COLS + col))) return 0

    // Calculer le score selon la ligne
    return when (row) {
        0 -> ScoreCalculator.calculateNumberScore(diceValues, 1) // As
        1 -> ScoreCalculator.calculateNumberScore(diceValues, 2) // Deux
        2 -> ScoreCalculator.calculateNumberScore(diceValues, 3) // Trois
        3 -> ScoreCalculator.calculateNumberScore(diceValues, 4) // Quatre
        4 -> ScoreCalculator.calculateNumberScore(diceValues, 5) // Cinq
        5 -> ScoreCalculator.calculateNumberScore(diceValues, 6) // Six
        8 -> ScoreCalculator.calculateBrelan(diceValues) // Brelan
        9 -> ScoreCalculator.calculateFull(diceValues) // Full
        10 -> ScoreCalculator.calculateSuite(diceValues) // Suite
        11 -> ScoreCalculator.calculateCarre(diceValues) // Carré
        12 -> {
            // Doit dépasser la valeur de la ligne suivante si elle est jouée
            val somme = ScoreCalculator.calculateSum(diceValues)
            // Rows 12 and 13 form a pair: row 12 must be strictly greater than a played row 13, or
            // it scores 0. Example: if row 13 holds 20, a dice sum of 20 gives 0 and 21 gives 21.
            if (gridState.cellJouee[(row + 1) * COLS + col] == 1 && gridState.cellScores[(row + 1) * COLS + col] >= somme) {
                0
            } else {
                somme
            }
        }
        13 -> {
            // Doit être inférieur à la valeur de la ligne précédente si elle est jouée
            val somme = ScoreCalculator.calculateSum(diceValues)
            // Mirror rule: row 13 must be strictly smaller than a played row 12, so an equal sum
            // also gives 0.
            if (gridState.cellJouee[(row - 1) * COLS + col] == 1 && gridState.cellScores[(row - 1) * COLS + col] <= somme) {
                0
            } else {
                somme
            }
        }
        14 -> ScoreCalculator.calculateMoins8(diceValues) // Moins 8
        15 -> ScoreCalculator.calculateYams(diceValues) // Yams
        else -> 0
    }
}

/**
 * Place un score dans une cellule et met à jour la grille
 */
fun DuelGridState.placeScore(row: Int, col: Int, score: Int): DuelGridState {
    val idx = row * COLS + col
    // The arrays are cloned so the returned state shares none of them with the receiver, which
    // stays as it was.
    val newScores = cellScores.clone()
    val newJouee = cellJouee.clone()
    val newJouable = cellJouable.clone()

    // Placer le score
    newScores[idx] = score
    newJouee[idx] = 1
    newJouable[idx] = 0

    // Position courante
    var newColDes = colDes
    var newColMon = colMon

    // Colonne 3 (montante): si on joue la cellule courante (>3), activer celle du dessus
    if (idx == colMon && colMon > 3) {
        newColMon -= COLS
        // Index 45 is row 7 of column 3. Jumping to 33 (row 5) skips the Haut and Bonus rows,
        // which are computed and never played.
        if (newColMon == 45) newColMon = 33 // sauter les lignes 6-7
        if (newColMon >= 0) newJouable[newColMon] = 1
    }
    // Colonne 2 (descendante): si on joue la cellule courante (<92), activer celle du dessous
    if (idx == colDes && colDes < 92) {
        newColDes += COLS
        // Index 38 is row 6 of column 2. Jumping to 50 (row 8) skips the Haut and Bonus rows on
        // the way down.
        if (newColDes == 38) newColDes = 50 // sauter les lignes 6-7
        if (newColDes < ROWS * COLS) newJouable[newColDes] = 1
    }

    // Mettre à jour les totaux de colonne
    updateColumnTotals(newScores, newJouee, col)

    // Réinitialiser l'annonce
    return copy(
        cellScores = newScores,
        cellJouee = newJouee,
        cellJouable = newJouable,
        colDes = newColDes,
        colMon = newColMon,
        cellAnn = 0,
        annBlock = false
    )
}

/**
 * Met à jour les totaux d'une colonne (haut, bonus, bas, report, total)
 */
private fun updateColumnTotals(scores: IntArray, jouee: IntArray, col: Int) {
    // Ligne 6 (Haut): somme des lignes 0-5
    val rowHaut = 6
    val sumHaut = (0..5).sumOf { row -> scores[row * COLS + col] }
    scores[rowHaut * COLS + col] = sumHaut

    // Ligne 7 (Bonus): 30 si total haut > 60
    val rowBonus = 7
    // The test is strictly greater, so an upper sum of exactly 60 earns no bonus. Example: Haut 63
    // gives Bonus 30 and Report 93; with Bas 150 the Total is 243.
    val bonus = if (sumHaut > 60) 30 else 0
    scores[rowBonus * COLS + col] = bonus

    // Ligne 16 (Bas): somme des lignes 8-15
    val rowBas = 16
    val sumBas = (8..15).sumOf { row -> scores[row * COLS + col] }
    scores[rowBas * COLS + col] = sumBas

    // Ligne 17 (Report): Haut + Bonus
    val rowReport = 17
    val report = sumHaut + bonus
    scores[rowReport * COLS + col] = report

    // Ligne 18 (Total): Report + Bas
    val rowTotal = 18
    scores[rowTotal * COLS + col] = report + sumBas
}

/**
 * Calcule le score total global (somme de la ligne Total)
 */
fun DuelGridState.getTotalScore(): Int {
    val rowTotal = 18
    // Column 0 holds the labels, so the sum starts at column 1.
    return (1 until COLS).sumOf { col -> cellScores[rowTotal * COLS + col] }
}

/**
 * Compte les cellules remplies (toutes lignes sauf les lignes de totaux)
 */
fun DuelGridState.getPlayedCount(): Int {
    // 14 scoring rows by 5 columns gives at most 70 played cells.
    val rowsNum = listOf(0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15)
    return rowsNum.sumOf { row ->
        (1 until COLS).count { col -> cellJouee[row * COLS + col] == 1 }
    }
}

private fun detectRemarkableScoreZenviNex(row: Int, score: Int): RemarkableScoreType? {
    return when {
        // Rows 12 and 13 and the upper section never yield a remarkable type.
        score <= 0 -> null  // Ne pas détecter pour des scores de 0
        row == 8 -> RemarkableScoreType.BRELAN
        row == 9 -> RemarkableScoreType.FULL
        row == 10 -> RemarkableScoreType.SUITE
        row == 11 -> RemarkableScoreType.CARRE
        row == 14 -> RemarkableScoreType.MOINS_8
        row == 15 -> RemarkableScoreType.YAMS
        else -> null
    }
}

// ==================== SYSTÈME DE PAUSE ====================

/**
 * Dialog affiché quand le jeu est en pause (demandée par l'un ou l'autre joueur)
 */
@Composable
fun GamePausedDialog(
    pausedByMe: Boolean,
    opponentName: String,
    onRequestResume: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (!pausedByMe) {
                // Resuming is offered only to the player who did not ask for the pause.
                Button(
                    onClick = onRequestResume
                ) {
                    Text("Redemander la minute")
                }
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                Text("Fermer")
            }
        },
        title = { Text("Jeu en pause") },
        text = {
            Column {
                if (pausedByMe) {
                    Text(
                        text = "Tu as demandé une pause.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "$opponentName peut la reprendre en demandant une nouvelle minute:",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.secondary
                    )
                } else {
                    Text(
                        text = "$opponentName a demandé une pause.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Tu peux reprendre le jeu en demandant une minute:",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.secondary
                    )
                }
            }
        }
    )
}

// ==================== FIN SYSTÈME DE PAUSE ====================
