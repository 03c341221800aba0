package net.syveria.chris.zenvinex.game

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.database.models.GameMode

/**
 * Bot / IA pour le mode solo.
 * Gere le lancement des des et decide des mouvements optimaux.
 * Apres le premier lancer, le bot peut annoncer une case en colonne 5 puis la jouer.
 *
 * Évaluation stratégique :
 * - Table de probabilités pour chaque type de combinaison
 * - Calcul "score vs score attendu"
 * - Évaluation des lignes Plus/Moins par colonne
 *
 * Le comportement du bot depend du niveau de difficulte :
 * - Débutant (0) : aucun code triche
 * - Familier (1) : 15 codes triche/partie, 1 max/tour
 * - Confirme (2) : 70 codes triche/partie, 1 max/tour
 * - Maitre (3) : 70 codes triche/partie, 2 max/tour
 * - Champion (4) : 140 codes triche/partie, 2 max/tour
 * Le taux d'erreur dépend aussi du niveau (voir BotConfig).
 */
class BotPlayer(
    private val gameMode: GameMode = GameMode.ZENVINEX,
    private val difficultyLevel: Int = 2  // 0=Débutant, 1=Familier, 2=Confirmé, 3=Maître, 4=Champion
) {
    companion object {
        /**
         * Cells are stored row-major in flat arrays, with index = row * COLS + col, giving 96
         * cells. Column 0 and rows 6 and 7 are never made playable.
         */
        private const val ROWS = 16
        private const val COLS = 6
        private const val TOTAL_MOVES = 70

        // Valeurs minimales pour les scores securises
        private val MIN_SCORE_CHIFFRES = intArrayOf(1, 6, 9, 12, 15, 18)
        /**
         * Together with MIN_SCORE_CHIFFRES above, these floors gate findPriorityMove. A row is
         * tried there only when its current score reaches its floor. For chiffres the floor is
         * three dice of the face, for example 3 × 5 = 15, or one Ace.
         */
        private const val MIN_SCORE_BRELAN = 33
        private const val MIN_SCORE_FULL = 45
        private const val MIN_SCORE_SUITE = 55
        private const val MIN_SCORE_CARRE = 56
        private const val MIN_SCORE_MOINS8 = 65
        private const val MIN_SCORE_YAMS = 75

        // Valeurs de priorite pour le calcul du meilleur coup
        private const val PRIORITY_YAMS = 100
        /**
         * findBestColumnForRow turns these into priority × 100 + score. For example, a Brelan
         * scoring 25 gives 5025.
         */
        private const val PRIORITY_MOINS8 = 90
        private const val PRIORITY_CARRE = 80
        private const val PRIORITY_SUITE = 70
        private const val PRIORITY_FULL = 60
        private const val PRIORITY_BRELAN = 50
        private const val PRIORITY_CHIFFRES = 40

        private const val ROLL_DELAY = 800L
        private const val PLAY_DELAY = 1000L

        // === CONFIGURATION DES NIVEAUX DE DIFFICULTE ===
        // Format: [maxCheatsPerGame, maxCheatsPerTurn]
        private val DIFFICULTY_CONFIGS = arrayOf(
            intArrayOf(0, 0),      // 0: Débutant - aucun code triche
            intArrayOf(15, 1),     // 1: Familier - 15 codes/partie, 1 max/tour
            intArrayOf(70, 1),     // 2: Confirmé - 70 codes/partie, 1 max/tour
            intArrayOf(70, 2),     // 3: Maître - 70 codes/partie, 2 max/tour
            intArrayOf(140, 2)     // 4: Champion - 140 codes/partie (x2), 2 max/tour
        )

        // === TABLE DE PROBABILITES POUR LES COMBINAISONS ===
        // Probabilité (×10000) d'obtenir une combinaison selon la colonne
        // Format: [Libre, Descendant/Montant, Sec, Annoncé]

        // Brelan
        private val PROB_BRELAN = intArrayOf(9200, 8500, 1540, 8500)
        // Full
        private val PROB_FULL = intArrayOf(3620, 3000, 386, 5500)
        // Suite (petite 1-5 ou grande 2-6)
        private val PROB_SUITE = intArrayOf(3270, 2800, 309, 5000)
        // Carre
        private val PROB_CARRE = intArrayOf(3940, 3200, 193, 6000)
        // Moins 8
        private val PROB_MOINS8 = intArrayOf(800, 700, 27, 1000)
        // Yams
        private val PROB_YAMS = intArrayOf(460, 400, 8, 1500)

        // === PROBABILITES PAR COMPTE DE DES ===
        // Probabilité d'avoir N dés d'une même valeur
        // Format: [1 dé, 2 dés, 3 dés, 4 dés, 5 dés]
        // Sur 1 seul lancer (clic SEC direct)
        private val PROB_DICE_1ROLL = intArrayOf(5980, 1960, 350, 32, 1)
        // Sur 3 lancers
        private val PROB_DICE_3ROLLS = intArrayOf(9960, 8680, 5020, 1680, 460)

        // === SCORE MOYEN ATTENDU POUR COMBINAISONS ===
        // Format: [Libre, Descendant/Montant, Sec, Annoncé]
        private val SCORE_MOYEN_BRELAN = intArrayOf(185, 160, 45, 200)
        /**
         * Like the PROB_* tables, each table here is indexed through getColProbIndex as [Libre,
         * Descendant/Montant, Sec, Annoncé].
         */
        private val SCORE_MOYEN_FULL = intArrayOf(220, 190, 30, 240)
        private val SCORE_MOYEN_SUITE = intArrayOf(200, 170, 25, 210)
        private val SCORE_MOYEN_CARRE = intArrayOf(250, 210, 20, 280)
        private val SCORE_MOYEN_MOINS8 = intArrayOf(50, 45, 2, 65)
        private val SCORE_MOYEN_YAMS = intArrayOf(500, 450, 5, 550)

        // === FACTEURS PAR COLONNE ===
        // En multiplicant par 100 pour éviter les décimaux
        private const val FACTOR_LIBRE = 100      // Colonne Libre: poids 1.0x
        private const val FACTOR_DESC_MONT = 85   // Colonnes Descendant/Montant: poids 0.85x
        private const val FACTOR_SEC = 50         // Colonne SEC: poids 0.5x
        private const val FACTOR_ANNONCE = 110    // Colonne Annoncé: poids 1.1x
    }

    // État interne du jeu
    private val cellScores = IntArray(ROWS * COLS)
    /**
     * Both arrays use 1 for true. A cell is a candidate only when cellJouable is 1 and cellJouee
     * is not 1.
     */
    private val cellJouable = IntArray(ROWS * COLS)
    private val cellJouee = IntArray(ROWS * COLS)

    // Position des colonnes Descendant et Montant
    private var colDes = 2   // Index 2
    /**
     * These are cell indices, not column numbers. 2 is row 0 in column 2 and 93 is row 15 in
     * column 3; the row is index / COLS. Descendant moves down and Montant moves up in
     * updateSpecialColumns.
     */
    private var colMon = 93  // Index 93

    // Valeurs Plus/Moins par colonne
    private val plusValues = IntArray(COLS)
    /**
     * These are indexed by column 1 to 5, and plusJoue and moinsJoue say whether the stored value
     * counts. Plus must end strictly above Moins in the same column.
     */
    private val moinsValues = IntArray(COLS)
    private val plusJoue = BooleanArray(COLS)
    private val moinsJoue = BooleanArray(COLS)

    // État de l'annonce
    private var annoncedRow = -1
    /**
     * -1 means no announcement. It is set only by considerAnnouncement on the first roll, and
     * cleared by playTurn and playMove.
     */
    private var annoncedCol = -1

    // Compteur de coups
    private var moveCount = 0

    // Nombre de codes triche utilisés dans cette partie
    private var cheatsUsedTotal = 0
    // Nombre de codes triche utilisés ce tour (pour limiter par tour)
    private var cheatsUsedThisTurn = 0

    // Configuration de la difficulté
    private val maxCheatsPerGame: Int
    private val maxCheatsPerTurn: Int
    private val skillErrorRate: Double

    // Scope pour les coroutines (utilise celui de l'appelant)
    private var scope: CoroutineScope? = null

    // Helper pour enregistrer le déroulement du tour (anti-triche)
    val turnLogRecorder = TurnLogRecorder()

    // Listener pour les actions du bot
    interface BotListener {
        // onBotRoll can fire several times with the same rollCount: once for the roll and again
        // after each cheat code changes a die. Arrays are passed as copies, so later rerolls or
        // cheat changes do not alter what the listener or the turn log received.
        fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int)
        fun onBotMove(row: Int, col: Int, score: Int, diceValues: IntArray)
        fun onBotTurnEnd()
        fun onBotAnnounce(row: Int, col: Int)
    }

    var listener: BotListener? = null

    // Etat du tour en cours
    private var currentDice = IntArray(5)
    private var keptDice = BooleanArray(5)
    private var rollCount = 0

    init {
        // Récupère la configuration du niveau de difficulté (par défaut: Confirmé)
        val config = if (difficultyLevel in DIFFICULTY_CONFIGS.indices) {
            // Levels outside 0 to 4 fall back to level 2's cheat limits.
            DIFFICULTY_CONFIGS[difficultyLevel]
        } else {
            DIFFICULTY_CONFIGS[2] // Confirmé par défaut
        }
        maxCheatsPerGame = config[0]
        maxCheatsPerTurn = config[1]
        skillErrorRate = BotConfig.getSkillErrorRate(difficultyLevel)

        initGameState()
    }

    private fun initGameState() {
        // Initialise seulement les cases jouables (col 1, 4, 5)
        for (row in 0 until ROWS) {
            // Rows 6 and 7 stay 0 in every column, and the Descendant and Montant walks skip them
            // too. In columns 2 and 3, only the current colDes and colMon cells are opened.
            if (row !in 6..7) {
                cellJouable[row * COLS + 1] = 1
                cellJouable[row * COLS + 4] = 1
                cellJouable[row * COLS + 5] = 1
            }
        }
        // Cases speciales
        cellJouable[colDes] = 1
        cellJouable[colMon] = 1
    }

    /**
     * Lance le processus de jeu du bot.
     */
    fun playTurn(coroutineScope: CoroutineScope) {
        // Per-turn state is reset before launching: kept dice, announcement and the per-turn cheat
        // count.
        this.scope = coroutineScope
        rollCount = 0
        keptDice = BooleanArray(5)
        annoncedRow = -1
        annoncedCol = -1
        cheatsUsedThisTurn = 0  // Reset du compteur de codes triche ce tour

        // Lance les des apres un court delai
        this.scope?.launch {
            delay(ROLL_DELAY)
            doRoll()
        }
    }

    /**
     * This performs one roll, then either calls itself for the next roll or plays the move.
     */
    private suspend fun doRoll() {
        rollCount++

        // Lance les des non gardes
        for (i in 0 until 5) {
            if (!keptDice[i]) {
                // The upper bound is exclusive, so faces are 1 to 6.
                currentDice[i] = Random.nextInt(1, 7)
            }
        }

        // Enregistre le lancer pour l'anti-triche
        turnLogRecorder.onRoll(currentDice.copyOf(), keptDice.copyOf())

        // Notifie le listener
        listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)

        // Apres le premier lancer, considere l'annonce
        if (rollCount == 1) {
            // The announcement is decided before findBestMove, so when it is set, findBestMove
            // returns the announced cell.
            considerAnnouncement()
        }

        // Trouve le meilleur coup
        var bestMove = findBestMove()

        // Vérifie si on peut utiliser un code triche avant de décider de jouer
        while (canUseCheat()) {
            // This first loop runs before the reroll decision. On the first roll it only cheats
            // toward Sec or the announced cell; on rolls 2 and 3 it cheats toward any best move.
            // It stops at the first code that fails the gain threshold. Both loops share the
            // per-turn limit, because cheatsUsedThisTurn is only reset by playTurn.
            var shouldTryCheat = false

            if (rollCount == 1) {
                // Premier lancer: utiliser un code seulement en Sec (colonne 4)
                // ou en colonne Annoncée si une annonce est active
                if (bestMove.col == 4 || (annoncedRow >= 0 && bestMove.col == 5)) {
                    shouldTryCheat = true
                }
            } else if (rollCount == 2) {
                shouldTryCheat = true
            } else if (rollCount == 3) {
                shouldTryCheat = true
            }

            if (!shouldTryCheat || !applyCheatCode(bestMove)) break

            // The counters advance only after a die has actually changed.
            cheatsUsedThisTurn++
            cheatsUsedTotal++
            // Notifie le listener du changement de dés
            listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)
            // Recalcule le meilleur coup avec les nouveaux dés
            bestMove = findBestMove()
        }

        // Décide si on joue ou si on relance
        var shouldPlay = shouldPlayNow(bestMove)

        // Sec trouvé au premier lancer: on joue immédiatement
        if (rollCount == 1 && bestMove.col == 4 && bestMove.score > 0) {
            // A Sec score on the first roll is played even when shouldPlayNow chose to reroll,
            // because Sec cannot be used after the first roll.
            shouldPlay = true
        }

        // On this path the recursive call finishes the turn, so the return keeps the move from
        // being played twice. The recursion is at most three rolls deep because rollCount < 3 is
        // required.
        if (!shouldPlay && rollCount < 3) {
            // Garde les des pour le prochain lancer
            keptDice = chooseDiceToKeep(bestMove)
            delay(ROLL_DELAY)
            doRoll()
            return
        }

        // Applique des codes triche tant qu'ils améliorent le coup choisi
        while (canUseCheat() && applyCheatCode(bestMove)) {
            // After deciding to play, codes keep being spent while each one clears the threshold.
            // The loop is still capped per turn, for example 2 for Maître, counting codes already
            // used in the loop above.
            cheatsUsedThisTurn++
            cheatsUsedTotal++
            // Notifie le listener du changement de dés
            listener?.onBotRoll(currentDice.copyOf(), keptDice.copyOf(), rollCount)
            // Recalcule le meilleur coup avec les nouveaux dés
            bestMove = findBestMove()
        }

        // Joue le coup
        delay(PLAY_DELAY)
        // playMove may replace bestMove with the announced cell.
        playMove(bestMove)
    }

    /**
     * Vérifie si le bot peut encore utiliser un code tricherie.
     * @return true si le bot n'a pas encore atteint sa limite de codes
     */
    private fun canUseCheat(): Boolean {
        // Both limits must hold. Débutant has 0 and 0, so it never cheats.
        return cheatsUsedThisTurn < maxCheatsPerTurn && cheatsUsedTotal < maxCheatsPerGame
    }

    /**
     * Applique un code triche optimal au lieu d'utiliser le hasard.
     * Le bot modifie un dé pour maximiser le score de la ligne visée.
     *
     * Le gain minimum requis dépend du nombre de codes triche restants :
     * - Plus de codes que de tours restants : petits gains acceptés (seuil 1)
     * - Peu de codes restants : gains importants requis (seuil 5)
     *
     * @param bestMove Le meilleur mouvement déjà calculé
     * @return true si un code a été appliqué et modifie les dés, false sinon
     */
    private fun applyCheatCode(bestMove: BestMove): Boolean {
        // With no target row there is nothing to optimize.
        if (bestMove.row < 0) return false

        // Capture le score AVANT le code triche de la ligne que l'on va jouer
        var currentScoreOfField = calculateScore(bestMove.row)

        // Trouve le meilleur dé à changer pour optimiser la ligne cible
        var bestDiceImprovement = 0
        var bestDiceIndex = -1
        var bestNewValue = -1

        // Each of the 5 dice is tried at each of its 5 other faces, 25 trials in all. The die is
        // restored after every trial so each one starts from the real hand. One code changes
        // exactly one die.
        for (i in 0 until 5) {
            val originalValue = currentDice[i]
            // Teste toutes les valeurs possibles pour ce dé (1-6)
            for (newValue in 1..6) {
                if (newValue != originalValue) {
                    currentDice[i] = newValue
                    val newScore = calculateScore(bestMove.row)
                    val improvement = newScore - currentScoreOfField
                    // The strict > keeps the first best trial on ties and ignores changes that do
                    // not raise the score.
                    if (improvement > bestDiceImprovement) {
                        bestDiceImprovement = improvement
                        bestDiceIndex = i
                        bestNewValue = newValue
                    }
                    // Restaure le dé original pour le prochain test
                    currentDice[i] = originalValue
                }
            }
        }

        val threshold = calculateCheatThreshold()

        // Applique le meilleur code si l'amélioration atteint le seuil
        // OU si le score actuel est nul et qu'un gain est possible
        if ((bestDiceImprovement >= threshold) || (currentScoreOfField == 0 && bestDiceImprovement > 0)) {
            // When the target row currently scores 0, any positive gain is applied whatever the
            // threshold. For example, with a threshold of 5, a change from 0 to 3 is still
            // applied.
            if (bestDiceIndex >= 0) {
                currentDice[bestDiceIndex] = bestNewValue
                return true
            }
        }

        return false
    }

    /**
     * Seuil de gain minimum pour utiliser un code triche,
     * selon le rapport entre codes restants et tours restants.
     */
    private fun calculateCheatThreshold(): Int {
        val remainingCheats = maxCheatsPerGame - cheatsUsedTotal
        // Example: 15 codes left with 20 moves left: 15 > 20 fails, 15 > 15 (20 * 3 / 4) fails, 15
        // > 10 holds, so the threshold is 3. Champion at the start: 140 > 70 gives 1. Integer
        // division rounds both bounds down.
        val remainingTurns = TOTAL_MOVES - moveCount  // Tours restants du joueur (70 mouvements total)
        return if (remainingCheats > remainingTurns) {
            1  // Plus de codes que de tours : accepte gains modestes
        } else if (remainingCheats > remainingTurns * 3 / 4) {
            2  // Bon ratio codes/tours : seuil modéré
        } else if (remainingCheats > remainingTurns / 2) {
            3  // Ratio acceptable : seuil normal
        } else {
            5  // Peu de codes disponibles : exige gains importants
        }
    }

    private fun shouldPlayNow(move: BestMove): Boolean {
        // Toujours jouer au 3ème lancer
        if (rollCount >= 3) {
            return true
        }

        // Erreur de compétence = joue "au hasard"
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) {
            // A skill error stops rerolling with whatever is best now. It is drawn before any
            // threshold, so even a zero score can be played.
            return true // Joue même si ce n'est pas optimal
        }

        val score = move.score
        val row = move.row
        val col = move.col

        // Obtient le seuil dynamique pour cette ligne
        val threshold = getDynamicThreshold(row)

        // SEUIL DYNAMIQUE: Si score >= seuil -> JOUER (safe play)
        if (score >= threshold) {
            // Reaching the row threshold ends rerolling whatever the column.
            return true
        }

        // Sec au premier lancer
        if (col == 4 && rollCount == 1) {
            return score > 0  // Joue seulement si Sec trouvé ET score valide
        }

        // Pour les chiffres (0-5), check special pour le bonus
        if (row in 0..5) {
            // Below the threshold, one Ace is enough. Other faces keep rerolling while fewer than
            // 3 dice show the face.
            val counts = countDice()
            val value = row + 1
            val count = counts[value]

            // As: un seul dé suffit
            if (row == 0 && count >= 1) {
                return true
            }

            if (count < 3) {
                return false // Besoin d'au moins 3 des
            }
        }

        // Si score > 0 mais sous 70% du seuil -> relancer
        if (score > 0 && score < threshold * 0.7) {
            // Example: the Brelan threshold is 33, so a score between 1 and 23 forces another
            // roll.
            return false  // Relancer pour chercher une meilleure combinaison
        }

        // Joue si la probabilité d'amélioration est faible
        val improvementProb = calculateImprovementProbability(move)
        // Otherwise the bot plays when the estimated chance of improving is under 25%. For
        // example, Yams with four alike (0.167) plays, while a Suite missing one die (0.33)
        // rerolls.
        return improvementProb < 0.25
    }

    /**
     * Retourne le seuil dynamique pour une ligne donnée.
     * Ces seuils déterminent si un score est "safe" pour arrêter de relancer.
     */
    private fun getDynamicThreshold(row: Int): Int {
        // These thresholds only decide whether to stop rerolling; getMinimumScore gates
        // findPriorityMove. Rows not listed get 30.
        return when (row) {
            0 -> 1    // As
            1 -> 6    // Deux: 3×2
            2 -> 9    // Trois: 3×3
            3 -> 12   // Quatre: 3×4
            4 -> 15   // Cinq: 3×5
            5 -> 18   // Six: 3×6
            8 -> 33   // Brelan
            9 -> 45   // Full
            10 -> 55  // Suite
            11 -> 54  // Carré
            12 -> 24  // Plus
            13 -> 10  // Moins
            14 -> 60  // Moins 8
            15 -> 70  // Yams
            else -> 30
        }
    }

    /**
     * Calcule la probabilité d'améliorer un coup donné.
     * Retourne une valeur entre 0.0 et 1.0.
     */
    private fun calculateImprovementProbability(currentBest: BestMove): Double {
        val counts = countDice()
        val row = currentBest.row

        // Pour les chiffres: combien de dés manquent?
        if (row in 0..5) {
            val value = row + 1
            val count = counts[value]

            if (count >= 5) {
                // Tous les dés ont déjà la valeur, pas d'amélioration possible
                return 0.0
            }

            // These are rough chances for the remaining rolls. A count of 0 or 1 gives 0.6.
            return when (count) {
                4 -> 0.167  // 1 dé manquant
                3 -> 0.33   // 2 dés manquants
                2 -> 0.52   // 3 dés manquants
                else -> 0.6
            }
        }

        // Autres lignes
        return when (row) {
            8 -> { // Brelan - combien de dés pour 3 identiques?
                val max = getMaxCount(counts)
                if (max == 2) 0.44 else 0.28
            }
            9 -> { // Full - très rare sans Brelan ni paire de départ
                if (hasThreeOfAKind(counts) || hasTwoOfAKind(counts)) 0.4 else 0.15
            }
            10 -> { // Suite - compte les dés manquants
                val needed = countMissingForStraight()
                when (needed) {
                    1 -> 0.33   // 1 dé manquant
                    2 -> 0.11   // 2 dés manquants
                    else -> 0.04
                }
            }
            11 -> { // Carré - combien de dés pour 4 identiques?
                val max = getMaxCount(counts)
                when (max) {
                    3 -> 0.33  // 1 dé manquant pour le carré
                    2 -> 0.11  // 2 dés manquants pour le carré
                    else -> 0.05
                }
            }
            15 -> { // YAMS
                val max = getMaxCount(counts)
                when (max) {
                    4 -> 0.167  // 1 dé manquant
                    3 -> 0.028  // 2 dés manquants
                    else -> 0.01
                }
            }
            else -> 0.5 // Par défaut, proba moyenne
        }
    }

    /**
     * Trouve le meilleur coup possible basé sur les dés actuels.
     *
     * Ordre d'examen:
     * 1. La case annoncée si une annonce est active
     * 2. Un coup précoce en Montant au premier lancer
     * 3. Un chiffre qui peut contribuer au bonus
     * 4. Un coup par priorité de ligne
     * 5. Évaluation stratégique de toutes les cases jouables
     * 6. Un coup de sacrifice si rien d'autre
     */
    private fun findBestMove(): BestMove {
        // Int.MIN_VALUE marks that no cell was evaluated. Column strategies reject a cell with
        // Int.MIN_VALUE / 2, which still beats this sentinel, so findSacrificeMove runs only when
        // the scan below reaches no playable cell at all.
        val best = BestMove()
        best.strategicScore = Int.MIN_VALUE

        // Si on a une annonce active, l'utiliser
        if (annoncedRow >= 0 && annoncedCol >= 0) {
            // An active announcement wins over every other evaluation, and playMove forces the
            // same cell, so an announcement made on the first roll fixes the cell for the whole
            // turn.
            val idx = annoncedCol + annoncedRow * COLS
            if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                best.row = annoncedRow
                best.col = annoncedCol
                best.score = calculateScore(annoncedRow)
                return best
            }
        }

        // Au premier lancer, considérer d'abord l'option Montant si elle est très favorable
        if (moveCount < 20 && rollCount == 1) {
            // This applies only in the first 20 moves and only on the first roll.
            val earlyMontantMove = findEarlyMontantMove()
            if (earlyMontantMove != null) {
                return earlyMontantMove
            }
        }

        // Prioriser les chiffres qui pourront contribuer au bonus
        val bestChiffreMove = findBestChiffreMove()
        // findBestChiffreMove values are at least 281, so any non-null result is taken.
        if (bestChiffreMove != null && bestChiffreMove.strategicScore > 0) {
            return bestChiffreMove
        }

        // Sinon, cherche un coup par priorité de ligne
        val priorityMove = findPriorityMove()
        // findBestColumnForRow values are priority × 100 + score, which are always positive for
        // these rows.
        if (priorityMove != null && priorityMove.strategicScore > 0) {
            return priorityMove
        }

        // Itère sur toutes les lignes pour trouver les secondaires réalisables
        for (row in 0 until ROWS) {
            if (row in 6..7) continue // Skip empty rows

            for (col in 1 until COLS) { // Skip col 0
                val idx = col + row * COLS
                if (cellJouable[idx] != 1 || cellJouee[idx] == 1) continue

                // Sec after the first roll and Annoncé without an announcement are scored 0 below
                // rather than skipped. Their strategies then return Int.MIN_VALUE / 2.
                var score = calculateScore(row)

                // Conditions spéciales des colonnes
                if (col == 4 && rollCount > 1) score = 0
                if (col == 5 && annoncedRow < 0) score = 0
                // Columns 2 and 3 accept only the row of the current Descendant or Montant cell.
                if (col == 2 && row != colDes / COLS) continue  // Descendant: ligne fixe
                if (col == 3 && row != colMon / COLS) continue  // Montant: ligne fixe

                // Valide Plus > Moins
                score = validatePlusMoins(row, col, score)

                // Calcule la valeur stratégique
                val strategicScore = evaluateStrategicValue(row, col, score)

                // The strict > keeps the earliest cell on ties, meaning the lower row and then the
                // lower column.
                if (strategicScore > best.strategicScore) {
                    best.row = row
                    best.col = col
                    best.score = score
                    best.strategicScore = strategicScore
                }
            }
        }

        // Si aucun coup trouvé, chercher un coup de sacrifice
        if (best.strategicScore == Int.MIN_VALUE) {
            return findSacrificeMove()
        }

        return best
    }

    /**
     * Trouve un coup de Montant précoce au premier lancer si très favorable.
     * Ne concerne que les cases Yams (15) et Moins 8 (14) de la colonne Montant.
     */
    private fun findEarlyMontantMove(): BestMove? {
        // This applies only when the Montant cell is on Yams (index 93) or Moins 8 (index 87).
        val montantRow = colMon / COLS

        if (montantRow !in intArrayOf(15, 14)) return null

        val counts = countDice()
        val maxCount = getMaxCount(counts)
        // This is the plain dice sum, from 5 to 30.
        val min8 = currentDice.sum()

        // Ligne Yams (15)
        if (montantRow == 15) {
            val idx = 3 + 15 * COLS
            if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                // 4+ dés identiques: jouer immédiatement
                if (maxCount >= 4) {
                    val score = calculateScore(15)
                    return BestMove(15, 3, score, 500 + score)  // JACKPOT!
                }
                // Après 20 coups, barrer si moins de 3 identiques
                if (moveCount >= 20 && maxCount < 3) {
                    return BestMove(15, 3, 0, 100)  // Barrer
                }
            }
            return null
        }

        // Ligne Moins 8 (14)
        if (montantRow == 14) {
            val idx = 3 + 14 * COLS
            if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                // Somme faible: jouer
                if (min8 < 12) {
                    // A sum below 12 on the first roll is taken in Montant with a value of 400 +
                    // score.
                    val score = calculateScore(14)
                    val priority = 400 + score
                    return BestMove(14, 3, score, priority)
                }
                // Après 20 coups, barrer si la somme est trop haute
                if (moveCount >= 20 && min8 > 15) {
                    return BestMove(14, 3, 0, 100)  // Barrer
                }
            }
            return null
        }

        return null
    }

    /**
     * Trouve le meilleur coup pour les chiffres (Ligne 0-5) avec priorité au bonus.
     * Critère: assez de dés de cette valeur, score au minimum attendu et case disponible.
     *
     * Priorité:
     * 1. Colonne Desc (2) si cette ligne correspond et bonus possible
     * 2. Colonne Libre (1) et bonus possible
     * 3. Colonne Ann (5) si cette ligne est l'annonce et bonus possible
     */
    private fun findBestChiffreMove(): BestMove? {
        val counts = countDice()
        val descendantRow = colDes / COLS  // Ligne Descendant courante

        // Cherche les chiffres avec assez de dés de cette valeur
        for (value in 6 downTo 1) {
            // The scan runs from Sixes down, so the highest qualifying face wins. Aces need one
            // die, the other faces three.
            val minDiceNeeded = if (value == 1) 1 else 3  // As: un seul dé suffit
            if (counts[value] >= minDiceNeeded) {
                val row = value - 1
                val potentialScore = calculateScore(row)

                // Si le score potentiel atteint le minimum acceptable
                val minScoreRequired = if (value == 1) 1 else value * 3
                // Example: three 4s give 12 ≥ 4 × 3. Descendant, Libre and then Annoncé are tried,
                // each only while the upper bonus is still reachable in that column.
                if (potentialScore >= minScoreRequired) {
                    // PRIORITÉ 1: Colonne Desc si cette ligne
                    if (descendantRow == row) {
                        val indiceDesc = 2 + row * COLS
                        if (cellJouable[indiceDesc] == 1 && cellJouee[indiceDesc] != 1) {
                            if (canStillGetBonus(2)) {
                                return BestMove(row, 2, potentialScore, 300 + potentialScore)
                            }
                        }
                    }

                    // PRIORITÉ 2: Colonne Libre si bonus possible
                    val indiceLibre = 1 + row * COLS
                    if (cellJouable[indiceLibre] == 1 && cellJouee[indiceLibre] != 1) {
                        if (canStillGetBonus(1)) {
                            return BestMove(row, 1, potentialScore, 280 + potentialScore)
                        }
                    }

                    // PRIORITÉ 3: Colonne Ann si cette ligne est l'annonce
                    if (annoncedRow == row) {
                        val indiceAnn = 5 + row * COLS
                        if (cellJouable[indiceAnn] == 1 && cellJouee[indiceAnn] != 1) {
                            if (canStillGetBonus(5)) {
                                return BestMove(row, 5, potentialScore, 280 + potentialScore)
                            }
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Parcourt les lignes par priorité et retourne le premier coup
     * dont le score atteint le minimum de la ligne.
     */
    private fun findPriorityMove(): BestMove? {
        // Ligne à priorité maximale pour commencer
        val candidateRows = intArrayOf(15, 14, 11, 10, 9, 8, 5, 4, 3, 2, 1, 0)

        // Rows are tried in priority order, and Plus and Moins (12, 13) are never chosen here. The
        // first row whose score reaches its floor and has a free column wins.
        for (row in candidateRows) {
            val minScore = getMinimumScore(row)

            // Score de la ligne avec les dés actuels
            val rowScore = calculateScore(row)

            // Si réalisable, chercher le meilleur coup pour cette ligne
            if (rowScore >= minScore) {
                val bestMoveForRow = findBestColumnForRow(row, rowScore)
                if (bestMoveForRow != null) {
                    return bestMoveForRow
                }
            }
        }

        return null
    }

    /**
     * Obtient le score minimum acceptable pour une ligne.
     */
    private fun getMinimumScore(row: Int): Int {
        return when (row) {
            0 -> MIN_SCORE_CHIFFRES[0]
            1 -> MIN_SCORE_CHIFFRES[1]
            2 -> MIN_SCORE_CHIFFRES[2]
            3 -> MIN_SCORE_CHIFFRES[3]
            4 -> MIN_SCORE_CHIFFRES[4]
            5 -> MIN_SCORE_CHIFFRES[5]
            8 -> MIN_SCORE_BRELAN
            9 -> MIN_SCORE_FULL
            10 -> MIN_SCORE_SUITE
            11 -> MIN_SCORE_CARRE
            14 -> MIN_SCORE_MOINS8
            15 -> MIN_SCORE_YAMS
            else -> 0
        }
    }

    /**
     * Priorité d'une ligne pour le choix du coup (Yams en tête).
     */
    private fun getRowPriority(row: Int): Int {
        return when {
            row == 15 -> PRIORITY_YAMS          // 100
            row == 14 -> PRIORITY_MOINS8        // 90
            row == 11 -> PRIORITY_CARRE         // 80
            row == 10 -> PRIORITY_SUITE         // 70
            row == 9 -> PRIORITY_FULL           // 60
            row == 8 -> PRIORITY_BRELAN         // 50
            row in 0..5 -> PRIORITY_CHIFFRES    // 40
            else -> 0
        }
    }

    /**
     * Trouve la meilleur colonne pour une ligne donnée.
     * Retourne null si aucune case n'est jouable dans cette ligne.
     */
    private fun findBestColumnForRow(row: Int, score: Int): BestMove? {
        // Ordre de priorité des colonnes
        // Sec (4) est la meilleure si au premier lancer (rollCount == 1)
        val colPriorities = if (rollCount == 1) {
            // Sec comes first only on the first roll, and Libre is always tried last.
            intArrayOf(4, 3, 2, 5, 1) // Sec, Montant, Descendant, Annonce, Libre
        } else {
            intArrayOf(3, 2, 5, 1) // Montant, Descendant, Annonce, Libre
        }

        for (col in colPriorities) {
            val idx = col + row * COLS

            // Vérifie que la case est jouable
            if (cellJouable[idx] != 1 || cellJouee[idx] == 1) {
                continue
            }

            // Vérifie les conditions spéciales
            if (col == 4 && rollCount > 1) continue  // Sec: seulement au premier lancer
            if (col == 5 && annoncedRow != row) continue  // Annoncé: seulement la ligne annoncée
            if (col == 2 && row != (colDes / COLS)) continue // Descendant: ligne fixe spécifique
            if (col == 3 && row != (colMon / COLS)) continue // Montant: ligne fixe spécifique

            // Valide le score Plus/Moins
            val validatedScore = validatePlusMoins(row, col, score)
            // A Plus or Moins score cut to 0 by validatePlusMoins moves on to the next column.
            if (validatedScore == 0 && score > 0) continue // Bloqué par Plus/Moins

            // Example: a Full scoring 45 gives 60 × 100 + 45 = 6045.
            return BestMove(row, col, validatedScore, getRowPriority(row) * 100 + score)
        }

        return null
    }

    /**
     * Décide de l'annonce après le premier lancer.
     * Le bot annonce toujours en colonne 5.
     */
    private fun considerAnnouncement() {
        val counts = countDice()
        val maxCount = getMaxCount(counts)
        val minSum = currentDice.sum()
        // The checks below run from the rarest target down. tryAnnounce fails when that row's
        // column 5 cell is taken, and the next rule is then tried. If none succeeds, no
        // announcement is made this turn.
        val missing = countMissingForStraight()

        // 1. Yams possible? (5 identiques)
        if (maxCount == 5 && tryAnnounce(15)) return

        // 2. Moins Huit (sum < 8)
        if (minSum < 8 && tryAnnounce(14)) return

        // 3. Carré possible? (4+ identiques)
        if (maxCount >= 4 && tryAnnounce(11)) return

        // 4. Suite possible? (0 manquant)
        if (missing == 0 && tryAnnounce(10)) return

        // 5. Full possible? (3 identiques + 1 paire)
        if (hasThreeOfAKind(counts) && countPairs(counts) >= 2 && tryAnnounce(9)) return

        // 6. Brelan possible? (3 identiques)
        if (maxCount >= 3 && tryAnnounce(8)) return

        // 7. Suite possible? (1 manquant)
        if (missing == 1 && tryAnnounce(10)) return

        // 8. Deux paires? -> Annoncer Full
        if (countPairs(counts) >= 2 || hasThreeOfAKind(counts)) {
            if (tryAnnounce(9)) return
        }

        // 9. Trois identiques? -> Annoncer Carre
        if (maxCount >= 3) {
            if (tryAnnounce(11)) return
        }

        // 10. Sum faible et annoncer Moins Huit
        if (minSum < 12) {
            if (tryAnnounce(14)) return
        }

        // 11. Un dé prédominant? -> Annoncer chiffre
        for (v in 6 downTo 1) {
            if (counts[v] >= 3) {
                if (tryAnnounce(v - 1)) return
            }
        }
    }

    private fun tryAnnounce(row: Int): Boolean {
        // Announcements always use column 5, and the cell must be playable and not yet played.
        val idx = 5 + row * COLS
        if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
            annoncedRow = row
            annoncedCol = 5
            listener?.onBotAnnounce(row, 5)
            return true
        }
        return false
    }

    /**
     * Évalue la valeur stratégique d'un coup en tenant compte de:
     * - Le score immédiat
     * - La valeur probabiliste de la case
     * - Le score obtenu vs le score attendu
     * - L'équilibrage des colonnes en début de partie
     * - La stratégie propre à chaque colonne
     */
    private fun evaluateStrategicValue(row: Int, col: Int, score: Int): Int {
        var value: Int

        val probValue = calculateProbabilisticValue(row, col)
        val bonusComparatif = getScoreVsExpectedBonus(row, col, score)

        val scoreMultipliedBy2 = score * 2
        // Example for Brelan in Libre scoring 25: 25 × 2 = 50, probValue 1702 / 10 = 170,
        // comparative bonus (25 − 185/10) × 2 = 14, which gives 234 before the bonuses below.
        value = scoreMultipliedBy2 + (probValue / 10) + bonusComparatif

        // Bonus d'équilibrage des colonnes, seulement au début du jeu
        if (moveCount < 20 && col in 2..5) {  // Qu'au niveau Desc, Mont, Sec, Ann
            val balanceColumns = countMovesByColumn()  // [-, libre, desc, mont, sec, ann]
            val desc = balanceColumns[2]
            val mont = balanceColumns[3]
            val sec = balanceColumns[4]
            val ann = balanceColumns[5]

            // This is an integer average over columns 2 to 5. Example: counts 0, 0, 6, 2 give an
            // average of 2. A column with 0 moves gains 30, and the column with 6 (more than 4)
            // loses 40.
            val avgOthers = (desc + mont + sec + ann) / 4
            val currentCount = balanceColumns[col]

            // Boost la colonne sous-utilisée pour équilibrage
            if (currentCount < avgOthers) {
                value += (avgOthers - currentCount) * 15
            }

            // Pénalise la colonne surutilisée
            if (currentCount > avgOthers + 2) {
                value -= (currentCount - avgOthers) * 10
            }
        }

        // Bonus fixe pour tout score positif
        if (score > 0) {
            value += 100
        }

        // Appliquer les stratégies contextuelles selon la colonne
        when (col) {
            // Each column strategy returns the final value; the return below only covers other
            // columns.
            1 -> return evaluateLibreStrategy(row, col, score, value)
            2 -> return evaluateDescendantStrategy(row, score, value)
            3 -> return evaluateMontantStrategy(row, score, value)
            4 -> return evaluateSecStrategy(row, score, value)
            5 -> return evaluateAnnonceStrategy(row, score, value)
        }

        return value
    }

    /**
     * Stratégie Sec - jouable seulement au premier lancer.
     * Favorise les combinaisons réussies, surtout les plus rares.
     */
    private fun evaluateSecStrategy(row: Int, score: Int, value: Int): Int {
        // 1er lancer SEULEMENT
        if (rollCount != 1) return Int.MIN_VALUE / 2

        // Rarity here reads the Sec probabilities: Yams and Moins 8 give 10000, Carré gives 5000,
        // and Suite or Full give 2500.
        val rarity = getRarityScore(row, 4)
        val counts = countDice()

        // Yams (Ligne 15)
        if (row == 15) {
            return if (score > 0) {
                value + 500 + rarity  // JACKPOT
            } else {
                value - 300
            }
        }

        // Moins 8 (Ligne 14)
        if (row == 14) {
            return if (score > 0) value + 400 + score + rarity else value - 250
        }

        // Carré (Ligne 11)
        if (row == 11) {
            return if (score > 0) value + 280 + score + (rarity / 2) else value - 180
        }

        // Suite (Ligne 10)
        if (row == 10) {
            return if (score > 0) value + 250 + score + (rarity / 2) else value - 150
        }

        // Full (Ligne 9)
        if (row == 9) {
            return if (score > 0) value + 220 + score else value - 120
        }

        // Brelan (Ligne 8)
        if (row == 8) {
            return if (score > 0) {
                val valeurProtagoniste = findBestValueToKeep(counts)
                val bonusYam = if (valeurProtagoniste >= 5) 50 else 0
                value + 180 + score + bonusYam
            } else {
                value - 60
            }
        }

        // CHIFFRES (Lignes 0-5)
        if (row in 0..5) {
            val value2 = row + 1
            val minExpected = if (row == 0) 1 else (value2 * 3)

            // Example for Fours: 16 or more gives +150, 12 to 15 gives +120, 8 to 11 gives −100, 1
            // to 7 gives −150, and 0 gives −50.
            return if (row == 0) {
                // As
                if (score >= 4) value + 150 + score  // 4-5 As
                else if (score >= 3) value + 100 + score  // 3 As
                else if (score >= 1) value + 50 + score  // 1-2 As
                else value - 50  // Sec raté
            } else {
                // Autres chiffres - nécessite 3+ dés
                if (score >= value2 * 4) value + 150 + score  // 4-5 dés
                else if (score >= minExpected) value + 120 + score  // 3 dés
                else if (score >= value2 * 2) value - 100  // 2 dés (loin du bonus)
                else if (score > 0) value - 150  // 1 dé
                else value - 50  // Raté
            }
        }

        // Plus (Ligne 12) / Moins (Ligne 13)
        if (row == 12) {
            return if (score >= 25) value + 100 + score else value
        }
        if (row == 13) {
            return if (score <= 10) value + 100 + score else value
        }

        return value
    }

    /**
     * Stratégie Montant - ligne imposée par la position courante du Montant.
     * Un score positif est toujours favorisé; un zéro est pénalisé selon
     * l'avancement de la partie.
     */
    private fun evaluateMontantStrategy(row: Int, score: Int, value: Int): Int {
        val montantRow = colMon / COLS

        // La ligne DOIT être la colonne Montant
        if (row != montantRow) return Int.MIN_VALUE / 2

        // Déterminer le régime selon avancement
        val isMid = moveCount in 20..49
        val isLate = moveCount >= 50

        // Si on peut marquer maintenant (>0) = prendre le score
        if (score > 0) {
            var bonus = 200  // Bonus de base
            if (row == 15) bonus += 300        // Yams
            else if (row == 14) bonus += 250   // Moins Huit
            else if (row == 11) bonus += 200   // Carré
            else if (row == 10) bonus += 180   // Suite
            else if (row == 9) bonus += 160    // Full
            else if (row == 8) {  // Brelan
                val dc = findBestValueToKeep(countDice())
                val yamBonus = if (dc >= 5) 40 else 0
                bonus += 140 + yamBonus
            }
            else if (row in 0..5) {  // Chiffres
                val value2 = row + 1
                bonus += if (score >= value2 * 4) 150
                        else if (score >= value2 * 3) 100
                        else if (score >= value2 * 2) 50
                        else 20
            }

            return value + bonus + score
        }

        // Si rien possible (score 0) = Régime adapté au stade du jeu
        return when {
            // Ligne 15 (Yams)
            row == 15 -> {
                // The zero penalty for Yams eases as the game advances: −150 before move 20, −100
                // for moves 20 to 49, and −50 from move 50.
                value + (if (isLate) -50 else if (isMid) -100 else -150)
            }

            // Ligne 14 (Moins 8)
            row == 14 -> {
                value + (if (isLate) -40 else if (isMid) -80 else -120)
            }

            // Ligne 11 (Carré)
            row == 11 -> {
                value + (if (isLate) -80 else if (isMid) -150 else -250)
            }

            // Lignes 8-10 (Brelan/Full/Suite)
            row in 8..10 -> {
                // From move 55 the penalty is −120, for moves 40 to 49 it is −250, and at every
                // other move count, including 50 to 54, it is −400.
                if (isLate && moveCount >= 55) value - 120
                else if (isMid && moveCount >= 40) value - 250
                else value - 400
            }

            // Chiffres (0-5)
            row in 0..5 -> {
                value + (if (isLate) -80 else -200)
            }

            // Plus (12)/Moins (13)
            row == 12 -> value - 150
            row == 13 -> value - 150

            else -> value - 300
        }
    }

    /**
     * Stratégie Descendant - JOUER si score positif, pénalité si score zéro.
     */
    private fun evaluateDescendantStrategy(row: Int, score: Int, value: Int): Int {
        val descendantRow = colDes / COLS
        // La ligne DOIT être celle du Descendant - stricte
        if (row != descendantRow) return Int.MIN_VALUE / 2

        val isEarly = moveCount < 20
        val isMid = moveCount in 20..49

        // Si score positif: JOUER directement et bien!
        if (score > 0) {
            var bonus = 250  // Bonus de base (meilleur que Montant)

            // Bonus pour cases grandes et difficiles
            if (row == 15) bonus += 250       // Yams
            else if (row == 14) bonus += 200  // Moins Huit
            else if (row == 11) bonus += 160  // Carré
            else if (row == 10) bonus += 140  // Suite
            else if (row == 9) bonus += 120   // Full
            else if (row == 8) {
                val dc = findBestValueToKeep(countDice())
                val yamBonus = if (dc >= 5) 30 else 0
                bonus += 100 + yamBonus
            }
            else if (row in 0..5) {  // Chiffres
                val value2 = row + 1
                // Inside these if-expressions, return exits the whole function. A non-Ace row with
                // fewer than three dice yields value − 150 without the 250 base.
                if (row == 0) {  // As
                    bonus += if (score >= 3) 100 else if (score >= 1) 60 else return value - 100
                } else {
                    bonus += if (score >= value2 * 4) 120
                            else if (score >= value2 * 3) 80
                            else return value - 150
                }
            }

            return value + bonus + score
        }

        // SCORE ZÉRO: Moins dur qu'en Montant
        return when {
            // Except for Yams, which eases from move 50, the lighter zero penalties apply only
            // while isMid holds: moves 40 to 49 for chiffres and Moins 8, and moves 45 to 49 for
            // rows 8 to 11.
            row in 0..5 -> if (isMid && moveCount >= 40) value - 150 else value - 300
            row in 8..11 -> if (isMid && moveCount >= 45) value - 200 else value - 400
            row == 14 -> if (isMid && moveCount >= 40) value - 100 else value - 200
            row == 15 -> if (moveCount >= 50) value - 150 else value - 400
            row == 12 || row == 13 -> value - 200
            else -> value - 300
        }
    }

    /**
     * Stratégie Colonne Annoncée.
     * L'évaluation normale du score suffit, avec un bonus si la ligne annoncée réussit.
     */
    private fun evaluateAnnonceStrategy(row: Int, score: Int, value: Int): Int {
        // La colonne annoncée doit avoir une annonce
        if (annoncedRow < 0) return Int.MIN_VALUE / 2

        if (annoncedRow == row && score > 0) {
            // Jouer ici si réussite de l'annonce
            return value + 100 + score  // Bonus de fiabilité additionnel
        }

        return value + score
    }

    /**
     * Stratégie Libre (Colonne 1) - poser à volonté sans contrainte de ligne.
     * Favorise les grands scores sur les combinaisons et le bonus des chiffres.
     */
    private fun evaluateLibreStrategy(row: Int, col: Int, score: Int, value: Int): Int {
        val counts = countDice()

        // Combination rows with a positive score return here; chiffres are handled below whatever
        // the score.
        if (score > 0) {
            when (row) {
                8 -> {  // Brelan
                    val dc = findBestValueToKeep(counts)
                    val bonusYam = if (dc >= 5) 10 else 0
                    return value + 60 + score + bonusYam
                }
                9 -> {  // Full
                    return value + 80 + score
                }
                10 -> { // Suite
                    return value + 90 + score
                }
                11 -> { // Carré
                    val bestCarreValue = findBestValueToKeep(counts)
                    val bonusYam = if (bestCarreValue >= 5) 15 else 0
                    return value + 100 + score + bonusYam
                }
                14 -> { // Moins Huit
                    return value + 120 + score
                }
                15 -> { // YAMS - JACKPOT!
                    return value + 150 + score
                }
            }
        }

        // Pour les chiffres (0-5), chercher à atteindre le bonus
        if (row in 0..5) {
            // Example for Threes: 15 gives +150, 12 to 14 gives +100, 9 to 11 gives +60, 6 to 8
            // gives −50, 3 to 5 gives −100, and 0 gives −30.
            val value2 = row + 1

            if (row == 0) {  // As
                return if (score >= 4) value + 100 + score
                else if (score >= 3) value + 70 + score
                else if (score >= 1) value + 40 + score
                else value - 30
            }

            // Autres chiffres: chercher à atteindre 3× la valeur
            return if (score >= value2 * 5) value + 150 + score
            else if (score >= value2 * 4) value + 100 + score
            else if (score >= value2 * 3) value + 60 + score
            else if (score >= value2 * 2) value - 50   // 2 dés = éviter Libre
            else if (score > 0) value - 100             // 1 dé = mauvais
            else value - 30                             // Raté = pas trop grave
        }

        // Si score = 0 (sacrifice forcé)
        if (score == 0) {
            // This is reached for rows 8 to 15 with score 0. Plus and Moins with 0 keep the value
            // unchanged here.
            return when (row) {
                8 -> value - 300   // Brelan en Libre = grosse perte d'opportunité
                9, 10, 11 -> value - 500  // Full/Suite/Carré en Libre = désastre
                14 -> value - 60   // Moins Huit
                15 -> value - 50   // YAMS
                else -> value + score  // Autres = valeur normale
            }
        }

        // Plus/Moins en Libre
        return when (row) {
            // Only Plus and Moins with a positive score get here.
            12, 13 -> evaluatePlusMoinsStrategy(row, col, score, value)
            else -> value + score
        }
    }

    /**
     * Stratégie Plus (Ligne 12) / Moins (Ligne 13).
     * Appelée depuis la stratégie Libre.
     */
    private fun evaluatePlusMoinsStrategy(row: Int, col: Int, score: Int, value: Int): Int {
        // Ligne 12 = Plus: doit dépasser la valeur Moins de la colonne
        if (row == 12) {
            // Plus must be strictly above the column's Moins, so a tie is invalid.
            if (moinsJoue[col] && score <= moinsValues[col]) {
                return Int.MIN_VALUE / 2  // INVALIDE
            }

            // Scores élevés = meilleurs pour Plus
            if (score < 20) return value - 100  // Trop faible
            if (score >= 28) return value + 100 // Très bon, priorité
            if (score >= 25) return value + 80  // Bon
            if (score >= 22) return value + 60  // Acceptable
            if (score >= 20) return value + 40  // Limite

            return value
        }

        // Ligne 13 = Moins: doit rester sous la valeur Plus de la colonne
        if (row == 13) {
            // Moins must be strictly below the column's Plus.
            if (plusJoue[col] && plusValues[col] <= score) {
                return Int.MIN_VALUE / 2  // INVALIDE
            }

            if (score >= 20) return value - 100  // Trop élevé

            // Si Plus déjà joué, favorise un écart faible
            if (plusJoue[col]) {
                // The gap is at least 1 after the check above, and a narrow gap is favored.
                val gap = plusValues[col] - score
                return if (gap in 1..5) value + 100
                else if (gap in 6..10) value + 60
                else if (gap > 10) value + 30
                else value
            }

            // Scores faibles = meilleurs pour Moins
            return if (score <= 10) value + 80
            else if (score <= 15) value + 60
            else if (score <= 19) value + 40
            else value
        }

        return value
    }

    /**
     * Trouve un coup de SACRIFICE quand aucune case n'est réalisable.
     *
     * 0. Un coup Plus/Moins avec un score positif s'il existe
     * 1. Sinon les combinaisons (Yams, Moins 8, Carré, Suite, Full, Brelan)
     * 2. Puis les chiffres (0-5)
     * 3. Enfin Plus/Moins
     * Colonnes dans l'ordre: 4 > 5 > 2 > 3 > 1
     */
    private fun findSacrificeMove(): BestMove {
        val fallback = BestMove()
        fallback.score = 0

        // ÉTAPE 0: Plus/Moins avec un score positif
        val plusMoinsValide = findPlusMoinsFallback()
        // The dice sum is at least 5, so any Plus or Moins cell found here qualifies.
        if (plusMoinsValide != null && plusMoinsValide.score > 0) {
            return plusMoinsValide
        }

        // ÉTAPE 1: Ordre de priorité des colonnes
        val colPriorities = intArrayOf(4, 5, 2, 3, 1)

        // ÉTAPE 2: Parcourir par priorité de ligne, PAS Plus/Moins
        val rowOrder = intArrayOf(15, 14, 11, 10, 9, 8)

        for (row in rowOrder) {
            for (col in colPriorities) {
                val idx = col + row * COLS

                // Cherche les lignes jouables non jouées (sacrifice pur)
                if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                    // Vérifie les conditions spéciales
                    if (col == 2 && row != (colDes / COLS)) continue
                    if (col == 3 && row != (colMon / COLS)) continue
                    // These are the same column rules as in findBestMove: Descendant and Montant
                    // only at their current row, Sec only on the first roll, Annoncé only on the
                    // announced row.
                    if (col == 4 && rollCount > 1) continue
                    if (col == 5 && annoncedRow != row) continue

                    fallback.row = row
                    fallback.col = col
                    // A sacrifice always plays with score 0.
                    return fallback
                }
            }
        }

        // Si rien trouvé dans les combinaisons, cherche les chiffres (0-5)
        for (row in 0 until 6) {
            for (col in colPriorities) {
                val idx = col + row * COLS
                if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                    if (col == 2 && row != (colDes / COLS)) continue
                    if (col == 3 && row != (colMon / COLS)) continue
                    if (col == 4 && rollCount > 1) continue
                    if (col == 5 && annoncedRow != row) continue

                    fallback.row = row
                    fallback.col = col
                    return fallback
                }
            }
        }

        // Dernier recours: Plus/Moins
        for (row in intArrayOf(12, 13)) {
            for (col in colPriorities) {
                val idx = col + row * COLS
                if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                    if (col == 2 && row != (colDes / COLS)) continue
                    if (col == 3 && row != (colMon / COLS)) continue
                    if (col == 4 && rollCount > 1) continue
                    if (col == 5 && annoncedRow != row) continue

                    fallback.row = row
                    fallback.col = col
                    return fallback
                }
            }
        }

        return fallback
    }

    /**
     * Cherche une case Plus ou Moins à jouer si aucune autre alternative.
     * Pour chaque colonne, essaie d'abord Plus puis Moins.
     */
    private fun findPlusMoinsFallback(): BestMove? {
        val sumDice = currentDice.sum()

        // Plus and Moins scores are the dice sum, from 5 to 30.
        val priorityCols = intArrayOf(1, 4, 5, 2, 3)
        for (col in priorityCols) {
            // Plus (ligne 12): doit dépasser la valeur Moins de la colonne
            val idxPlus = col + 12 * COLS
            if (cellJouable[idxPlus] == 1 && cellJouee[idxPlus] != 1 && (!moinsJoue[col] || sumDice > moinsValues[col])) {
                // Vérifier les conditions de colonne
                if (col == 4 && rollCount != 1) continue
                if (col == 5 && annoncedRow != 12) continue
                if (col == 2 && (colDes / COLS) != 12) continue
                if (col == 3 && (colMon / COLS) != 12) continue

                // Example: a sum of 27 ranks as 77.
                return BestMove(12, col, sumDice, 50 + sumDice)
            }

            // Moins (ligne 13): doit rester sous la valeur Plus de la colonne
            val idxMoins = col + 13 * COLS
            if (cellJouable[idxMoins] == 1 && cellJouee[idxMoins] != 1 && (!plusJoue[col] || sumDice < plusValues[col])) {
                // Vérifier les conditions de colonne
                if (col == 4 && rollCount != 1) continue
                if (col == 5 && annoncedRow != 13) continue
                if (col == 2 && (colDes / COLS) != 13) continue
                if (col == 3 && (colMon / COLS) != 13) continue

                // A low sum ranks higher. For example, a sum of 8 gives 72.
                return BestMove(13, col, sumDice, 50 + (30 - sumDice))
            }
        }

        return null
    }

    /**
     * Calcule le score pour un coup donné.
     * Utilise le mode de jeu pour calculer le score approprié.
     */
    private fun calculateScore(row: Int): Int {
        // The when expression is exhaustive over GameMode, so a new mode needs a branch here.
        return when (gameMode) {
            GameMode.ZENVINEX -> ScoreCalculator.calculateScoreZenviNex(row, currentDice)
            GameMode.CLASSIC -> ScoreCalculator.calculateScoreClassic(row, currentDice)
            GameMode.ALLER_RETOUR -> ScoreCalculator.calculateScoreAllerRetour(row, currentDice)
        }
    }

    /**
     * Valide la règle Plus > Moins.
     */
    private fun validatePlusMoins(row: Int, col: Int, score: Int): Int {
        // A Plus equal to the column's Moins, or a Moins equal to its Plus, is scored 0.
        if (row == 12 && moinsJoue[col] && score <= moinsValues[col]) return 0
        if (row == 13 && plusJoue[col] && plusValues[col] <= score) return 0
        return score
    }

    /**
     * Choisit quels dés garder pour viser le meilleur coup.
     */
    private fun chooseDiceToKeep(bestMove: BestMove): BooleanArray {
        // Erreur de compétence = garde des dés "au hasard"
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) {
            // This random keep is drawn independently from the skill error in shouldPlayNow.
            val randomKeep = BooleanArray(5)
            for (i in 0 until 5) {
                randomKeep[i] = Random.nextBoolean()
            }
            return randomKeep
        }

        val keep = BooleanArray(5)
        // The target is the announced row when one is active; otherwise it is bestMove.row.
        val counts = countDice()

        // Utilise la ligne annoncée si disponible, sinon la ligne du meilleur coup
        val targetRow = if (annoncedRow >= 0) annoncedRow else bestMove.row

        // CHIFFRES (lignes 0-5): Garde TOUS les dés de cette valeur
        if (targetRow in 0..5) {
            val value = targetRow + 1
            for (i in 0 until 5) {
                if (currentDice[i] == value) {
                    keep[i] = true
                }
            }
            return keep
        }

        // BRELAN (8), CARRE (11), YAMS (15): Garde le dé constitutif le plus intéressant
        if (targetRow == 8 || targetRow == 11 || targetRow == 15) {
            val keptValue = findBestValueToKeep(counts)
            for (i in 0 until 5) {
                if (currentDice[i] == keptValue) {
                    keep[i] = true
                }
            }
            return keep
        }

        // FULL (9): Garde jusqu'à 3 dés de chaque valeur présente au moins 2 fois
        if (targetRow == 9) {
            // Example: 2,2,2,2,6 keeps three 2s, and 3,3,5,5,1 keeps both pairs.
            for (value in 1..6) {
                if (counts[value] >= 2) {
                    var kept = 0
                    for (i in 0 until 5) {
                        if (currentDice[i] == value && kept < 3) {
                            keep[i] = true
                            kept++
                        }
                    }
                }
            }
            return keep
        }

        // SUITE (10): Garde les dés qui construisent la suite (grande ou petite)
        if (targetRow == 10) {
            return chooseDiceForStraight()
        }

        // PLUS (12): Garde les dés hauts (5-6)
        if (targetRow == 12) {
            for (i in 0 until 5) {
                if (currentDice[i] >= 5) {
                    keep[i] = true
                }
            }
            return keep
        }

        // MOINS (13) / MOINS 8 (14): Garde les dés bas (1-2)
        if (targetRow == 13 || targetRow == 14) {
            for (i in 0 until 5) {
                if (currentDice[i] <= 2) {
                    keep[i] = true
                }
            }
            return keep
        }

        // Any other target row keeps no dice, so all five are rerolled.
        return keep
    }

    /**
     * Choisit les dés à GARDER pour viser une SUITE (grande ou petite).
     * STRATÉGIE: Détecte quelle suite est plus réalisable et garde les dés qui la construisent.
     */
    private fun chooseDiceForStraight(): BooleanArray {
        val keep = BooleanArray(5)
        val unique = BooleanArray(7)
        // The array is indexed by face; index 0 is not read below.
        currentDice.forEach { unique[it] = true }

        // Compte les dés pour chaque suite potentielle
        var presentPetite = 0  // 1-2-3-4-5
        for (i in 1..5) {
            if (unique[i]) presentPetite++
        }
        var presentGrande = 0  // 2-3-4-5-6
        for (i in 2..6) {
            if (unique[i]) presentGrande++
        }

        // Choisis la suite avec le plus de dés déjà obtenus
        val targetSuite = if (presentGrande >= presentPetite) {
            // Ties go to 2-6. Example: 1,2,3,4,4 has 4 faces of 1-5 and 3 faces of 2-6, so 1-5 is
            // kept.
            intArrayOf(2, 3, 4, 5, 6)  // Grande
        } else {
            intArrayOf(1, 2, 3, 4, 5)  // Petite
        }

        // Garde les premiers dés correspondants à la suite cible
        for (i in 0 until 5) {
            for (targetValue in targetSuite) {
                if (currentDice[i] == targetValue) {
                    // Vérifie qu'on n'a pas déjà marqué cette valeur
                    var alreadyKept = false
                    // Only the first die of each target face is kept, so 1,2,3,4,4 keeps 1, 2, 3
                    // and the first 4.
                    for (j in 0 until i) {
                        if (keep[j] && currentDice[j] == targetValue) {
                            alreadyKept = true
                            break
                        }
                    }
                    if (!alreadyKept) {
                        keep[i] = true
                    }
                    break
                }
            }
        }

        return keep
    }

    /**
     * Joue le mouvement choisi.
     */
    private fun playMove(move: BestMove) {
        // Si annonce active, jouer cette case
        if (annoncedRow >= 0 && annoncedCol >= 0) {
            // The announced cell replaces whatever move was passed in. Its score is recomputed
            // from the current dice, so it includes any die changed by a cheat code.
            val idx = annoncedCol + annoncedRow * COLS
            if (cellJouable[idx] == 1 && cellJouee[idx] != 1) {
                move.row = annoncedRow
                move.col = annoncedCol
                move.score = calculateScore(annoncedRow)
            }
        }

        val idx = move.col + move.row * COLS

        // Met a jour les valeurs Plus/Moins
        if (move.row == 12) {  // Plus
            // The raw Plus value is stored before the check below may set the cell score to 0; the
            // Moins branch does the same.
            plusValues[move.col] = move.score
            plusJoue[move.col] = true
            if (moinsJoue[move.col] && move.score <= moinsValues[move.col]) {
                move.score = 0
            }
        }
        if (move.row == 13) {  // Moins
            moinsValues[move.col] = move.score
            moinsJoue[move.col] = true
            if (plusJoue[move.col] && plusValues[move.col] <= move.score) {
                move.score = 0
            }
        }

        // Joue la case
        cellScores[idx] = move.score
        // The cell is closed before updateSpecialColumns opens the next Descendant or Montant
        // cell.
        cellJouee[idx] = 1
        cellJouable[idx] = 0  // PAS jouable après avoir été jouée
        // moveCount drives the move-20 and move-50 regimes and the cheat threshold.
        moveCount++

        // Met a jour Montant/Descendant
        updateSpecialColumns(idx)

        // Réinitialise l'annonce
        annoncedRow = -1
        annoncedCol = -1

        // Enregistre le coup pour l'anti-triche
        turnLogRecorder.onMove(move.row, move.col, move.score)

        // Notifie le listener
        listener?.onBotMove(move.row, move.col, move.score, currentDice.copyOf())
        // onBotTurnEnd comes after onBotMove and after all state updates, so listeners see a
        // completed move.
        listener?.onBotTurnEnd()
    }

    /**
     * Met a jour la position des colonnes Montant et Descendant.
     */
    private fun updateSpecialColumns(idx: Int) {
        // Colonne Montant: remonte d'une ligne apres utilisation
        if (idx == colMon && colMon > 3) {
            // Example: from 51 (row 8), the next step would be 45 (row 7) and jumps to 33 (row 5),
            // so rows 7 and 6 are skipped. The walk stops at 3 (row 0, column 3).
            colMon -= COLS
            if (colMon == 45) colMon = 33  // Saute la zone interdite
            if (colMon >= 0) {
                cellJouable[colMon] = 1
            }
        }

        // Colonne Descendant: descend d'une ligne apres utilisation
        if (idx == colDes && colDes < 92) {
            // Example: from 32 (row 5), the step to 38 (row 6) jumps to 50 (row 8). The walk stops
            // at 92 (row 15, column 2).
            colDes += COLS
            if (colDes == 38) colDes = 50  // Saute la zone interdite
            if (colDes < 96) {
                cellJouable[colDes] = 1
            }
        }
    }

    // === UTILITAIRES ===

    private fun countDice(): IntArray {
        val counts = IntArray(7)
        // Faces outside 1 to 6, such as the zeros before the first roll, are not counted.
        currentDice.forEach { if (it in 1..6) counts[it]++ }
        return counts
    }

    private fun countMissingForStraight(): Int {
        val unique = BooleanArray(7)
        currentDice.forEach { unique[it] = true }

        // Petite suite (1-5)
        var missingPetite = 0
        // Example: 1,2,3,5,6 is missing the 4 in both straights, so the result is 1.
        for (i in 1..5) if (!unique[i]) missingPetite++

        // Grande suite (2-6)
        var missingGrande = 0
        for (i in 2..6) if (!unique[i]) missingGrande++

        return minOf(missingPetite, missingGrande)
    }

    // ===== MÉTHODES POUR LE BONUS DES CHIFFRES =====

    /**
     * Calcule la somme actuelle des chiffres (cases hautes) pour une colonne.
     */
    private fun getSumHautForColumn(col: Int): Int {
        var sum = 0
        for (row in 0..5) {
            val idx = col + row * COLS
            if (cellJouee[idx] == 1) {
                sum += cellScores[idx]
            }
        }
        return sum
    }

    /**
     * Compte le nombre de cases dans la zone haute restant dans une colonne.
     */
    private fun countRemainingUpperCells(col: Int): Int {
        var count = 0
        for (row in 0..5) {
            val idx = col + row * COLS
            if (cellJouee[idx] != 1) {
                count++
            }
        }
        return count
    }

    /**
     * Détermine si on peut encore atteindre le bonus (61) dans cette colonne.
     */
    private fun canStillGetBonus(col: Int): Boolean {
        val currentSum = getSumHautForColumn(col)
        // 61 is the same upper-section threshold as in getTotalScore.
        if (currentSum >= 61) return true

        val needed = 61 - currentSum

        val remaining = countRemainingUpperCells(col)
        // With no cell left to fill and the sum below 61, the bonus is out of reach.
        if (remaining == 0) return false

        // Potentiel des lignes restantes avec 3 dés par valeur
        var maxPossible = 0
        for (row in 0..5) {
            val idx = col + row * COLS
            if (cellJouee[idx] != 1) {
                val value = row + 1
                // This assumes three dice per remaining face. Example: 30 already scored with
                // Fives and Sixes open gives 15 + 18 = 33 ≥ 31, so the bonus is still reachable.
                maxPossible += value * 3  // 3 dés de cette valeur
            }
        }

        return maxPossible >= needed
    }

    // ===== ÉQUILIBRAGE DES COLONNES =====

    /**
     * Compte le nombre de coups existants dans chaque colonne.
     * Retourne: [-, libre, desc, mont, sec, ann]
     */
    private fun countMovesByColumn(): IntArray {
        // The array is indexed by column number, and index 0 stays 0.
        val counts = IntArray(6)  // Une par colonne

        for (row in 0 until ROWS) {
            if (row in 6..7) continue  // Skip empty rows
            for (col in 1 until COLS) {  // Skip col 0
                val idx = col + row * COLS
                if (cellJouee[idx] == 1) {
                    counts[col]++
                }
            }
        }

        return counts
    }

    // ===== NOTATION PROBABILISTE =====

    /**
     * Obtient l'indice de probabilité pour une colonne donnée.
     * [libre, desc/mont, sec, ann]
     */
    private fun getColProbIndex(col: Int): Int {
        return when (col) {
            1 -> 0       // Libre
            2, 3 -> 1    // Desc/Mont
            4 -> 2       // Sec
            5 -> 3       // Annoncé
            else -> 0
        }
    }

    /**
     * Récupère la probabilité (×10000) pour une ligne/colonne donnée.
     */
    private fun getProbability(row: Int, col: Int): Int {
        val colIdx = getColProbIndex(col)

        // Chiffres use the three-of-a-face chance whatever the face: 350 in Sec, 5020 elsewhere.
        return when {
            // Chiffres (0-5): probabilité d'avoir 3 dés de la valeur
            row in 0..5 -> {
                // Sec -> 1 seul lancer, autres colonnes -> 3 lancers
                val avgProbability = if (col == 4) PROB_DICE_1ROLL[2] else PROB_DICE_3ROLLS[2]
                avgProbability
            }

            // Brelan (8)
            row == 8 -> PROB_BRELAN[colIdx]

            // Full (9)
            row == 9 -> PROB_FULL[colIdx]

            // Suite (10)
            row == 10 -> PROB_SUITE[colIdx]

            // Carré (11)
            row == 11 -> PROB_CARRE[colIdx]

            // Moins 8 (14)
            row == 14 -> PROB_MOINS8[colIdx]

            // YAMS (15)
            row == 15 -> PROB_YAMS[colIdx]

            // Autres (Plus, Moins)
            else -> 10000
        }
    }

    /**
     * Récupère le score moyen attendu pour une ligne/colonne donnée.
     */
    private fun getExpectedScore(row: Int, col: Int): Int {
        val colIdx = getColProbIndex(col)

        return when {
            // Chiffres: dépend de la valeur et de la colonne
            row in 0..5 -> {
                val value = row + 1
                // Example: Sixes give 48 in Sec and 126 elsewhere.
                if (col == 4) value * 8 else value * 21
            }

            // Brelan (8): score moyen par colonne
            row == 8 -> SCORE_MOYEN_BRELAN[colIdx]

            // Full (9): score moyen par colonne
            row == 9 -> SCORE_MOYEN_FULL[colIdx]

            // Suite (10): score moyen par colonne
            row == 10 -> SCORE_MOYEN_SUITE[colIdx]

            // Carré (11): score moyen par colonne
            row == 11 -> SCORE_MOYEN_CARRE[colIdx]

            // Moins 8 (14): score moyen par colonne
            row == 14 -> SCORE_MOYEN_MOINS8[colIdx]

            // YAMS (15): score moyen par colonne
            row == 15 -> SCORE_MOYEN_YAMS[colIdx]

            // Autres (Plus/Moins): score fixe
            else -> 170
        }
    }

    /**
     * Calcule la valeur probabiliste d'un coup: proba × score_moyen × facteur_colonne.
     */
    private fun calculateProbabilisticValue(row: Int, col: Int): Int {
        val prob = getProbability(row, col)  // ×10000
        val expectedScore = getExpectedScore(row, col)

        // Facteur selon la colonne
        val colFactor = when (col) {
            1 -> FACTOR_LIBRE      // 100% - valeur complète
            2, 3 -> FACTOR_DESC_MONT  // 85% - réserve
            4 -> 100               // 100%
            5 -> FACTOR_ANNONCE    // 110% - fiabilité maximale
            else -> 100
        }

        // prob (×10000) × expected score × factor (×100) / 100000 gives ten times the real value,
        // and evaluateStrategicValue divides it by 10. Example for Brelan in Libre: 9200 × 185 ×
        // 100 / 100000 = 1702, that is 0.92 × 185 ≈ 170. The product is computed in Long.
        return (prob.toLong() * expectedScore.toLong() * colFactor.toLong() / 100000).toInt()
    }

    /**
     * Calcule le bonus/malus score vs score attendu.
     * Bonus si score > attendu, malus si score < attendu.
     */
    private fun getScoreVsExpectedBonus(row: Int, col: Int, actualScore: Int): Int {
        // Example for Brelan in Libre: the expected score 185 becomes 18. A score of 25 gives +14,
        // 15 gives −3, and 0 gives −18.
        val expectedScore = getExpectedScore(row, col) / 10  // Simplifier l'échelle

        if (actualScore == 0) {
            // Score zéro = pénalité
            return -expectedScore
        }

        val diff = actualScore - expectedScore

        // Bonus si bonne surprise, malus si mauvaise
        return if (diff > 0) {
            diff * 2  // Bonus ×2 pour bon score
        } else {
            diff  // Pénalité normale
        }
    }

    /**
     * Calcule la rareté d'une combinaison.
     * Retourne un bonus basé sur la probabilité INVERSE.
     */
    private fun getRarityScore(row: Int, col: Int): Int {
        val prob = getProbability(row, col)

        // Rareté = inverse de la probabilité
        if (prob == 0) return 1000  // Très rare

        // The +1 keeps the divisor at least 1 when prob < 100. Example: Carré in Sec (193) gives
        // 10000 / 2 = 5000, and Yams in Sec (8) gives 10000 / 1.
        return 10000 / (prob / 100 + 1)  // +1 pour éviter division par zéro
    }

    /**
     * Calcule le score total du bot pour la partie,
     * avec le bonus de la section haute (+30).
     */
    fun getTotalScore(): Int {
        var totalScore = 0
        // The upper sum is kept per column, as the bonus is earned by each column on its own.
        val upperSectionSum = IntArray(COLS)  // Pour le bonus

        // Parcours les colonnes 1 à 5
        for (row in 0 until ROWS) {
            if (row in 6..7) continue  // Skip empty rows
            for (col in 1 until COLS) {  // Skip col 0
                val idx = col + row * COLS
                if (cellJouee[idx] == 1) {
                    val score = cellScores[idx]
                    totalScore += score

                    // Accumule la section haute (chiffres) pour le bonus
                    if (row in 0..5) {
                        upperSectionSum[col] += score
                    }
                }
            }
        }

        // Applique le bonus Section Haute (+30) à chaque colonne dont la somme est ≥ 61
        totalScore += 30 * upperSectionSum.count { it >= 61 }

        return totalScore
    }

    /**
     * Restaure l'état interne du bot depuis une sauvegarde.
     * Recalcule TOUS les flags à partir des scores + cellJouee pour garantir la cohérence.
     *
     * @param scores Array des scores des 96 cellules
     * @param jouee Array des états (0/1) des 96 cellules
     */
    fun restoreState(scores: IntArray, jouee: IntArray) {
        // 1. Restaure les scores et états bruts
        scores.copyInto(cellScores, 0, 0, minOf(scores.size, cellScores.size))
        // Copies stop at 96 cells. A shorter input leaves the remaining cells unchanged.
        jouee.copyInto(cellJouee, 0, 0, minOf(jouee.size, cellJouee.size))

        // 2. Recalcule moveCount (nombre de cases jouées)
        moveCount = cellJouee.count { it == 1 }

        // 3. Recalcule cellJouable (cases jouables selon les règles)
        cellJouable.fill(0)  // Réinitialise

        // Colonnes 1, 4, 5 jouables pour chaque ligne valide
        for (row in 0 until ROWS) {
            if (row in 6..7) continue  // Skip empty rows
            // Columns 1, 4 and 5 are reopened for every unplayed cell outside rows 6 and 7.
            if (cellJouee[row * COLS + 1] != 1) cellJouable[row * COLS + 1] = 1
            if (cellJouee[row * COLS + 4] != 1) cellJouable[row * COLS + 4] = 1
            if (cellJouee[row * COLS + 5] != 1) cellJouable[row * COLS + 5] = 1
        }

        // 4. Recalcule colDes et colMon (prochaine case jouable)
        // colDes = première case non jouée, en descendant
        colDes = 2
        // This repeats the Descendant walk: the first unplayed cell from row 0 down, jumping from
        // 38 to 50 as updateSpecialColumns does.
        while (colDes < 96 && cellJouee[colDes] == 1) {
            colDes += COLS
            if (colDes == 38) colDes = 50  // Skip zone interdite
        }
        if (colDes < 96) cellJouable[colDes] = 1

        // colMon = première case non jouée, en montant
        colMon = 93
        // This repeats the Montant walk from row 15 up, jumping from 45 to 33, and stops at 3 (row
        // 0).
        while (colMon > 3 && cellJouee[colMon] == 1) {
            colMon -= COLS
            if (colMon == 45) colMon = 33  // Skip zone interdite
        }
        if (colMon >= 0) cellJouable[colMon] = 1

        // 5. Recalcule plusJoue/moinsJoue depuis cellJouee (positions 72-77 et 78-83)
        for (col in 1..5) {
            // Row 12 starts at index 72 and row 13 at 78, so these are the Plus and Moins cells of
            // this column.
            val plusIdx = 72 + col
            val moinIdx = 78 + col

            if (cellJouee[plusIdx] == 1) {
                plusValues[col] = cellScores[plusIdx]
                plusJoue[col] = true
            }
            if (cellJouee[moinIdx] == 1) {
                moinsValues[col] = cellScores[moinIdx]
                moinsJoue[col] = true
            }
        }
    }
}
