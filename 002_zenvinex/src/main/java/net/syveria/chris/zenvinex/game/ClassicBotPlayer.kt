package net.syveria.chris.zenvinex.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * ClassicBotPlayer - Bot Classique pour le jeu Yams
 *
 * Utilise ScoreCalculator centralisé pour le calcul des scores.
 *
 * STRATÉGIE:
 * 1. Viser le bonus de 30 pts si la zone des chiffres atteint 61
 * 2. Tactique des +/- (Plus doit dépasser Moins)
 * 3. Gestion des risques (Suite, Carré, Yams incertains)
 * 4. Codes de triche selon un seuil d'amélioration dynamique
 */
class ClassicBotPlayer(
    /**
     * Niveau de difficulté du bot (0-4), 2 par défaut.
     * Codes de triche autorisés (partie/tour):
     * 0 = 2/1, 1 = 5/1, 2 = 14/1, 3 = 14/2, 4 = 20/2
     */
    private val difficultyLevel: Int = 2
) {
    // ══════════════════════════════════════════════════════════════════
    // CONSTANTES
    // ══════════════════════════════════════════════════════════════════

    companion object {
        // Constantes de jeu
        private const val TOTAL_MOVES = 14
        private const val CHEAT_MIN_IMPROVEMENT_BASE = 5

        // Probabilités pour 3 lancers (sur 10000)
        private val PROB_DICE_3ROLLS = intArrayOf(9960, 8680, 5020, 1680, 460)
        private const val PROB_BRELAN = 9200
        private const val PROB_FULL = 3620
        private const val PROB_SUITE = 3270
        private const val PROB_CARRE = 3940
        private const val PROB_MOINS8 = 7650
        private const val PROB_YAMS = 460

        // Scores moyens
        private const val SCORE_MOYEN_BRELAN = 185
        private const val SCORE_MOYEN_FULL = 220
        private const val SCORE_MOYEN_SUITE = 200
        private const val SCORE_MOYEN_CARRE = 250
        private const val SCORE_MOYEN_MOINS8 = 245
        private const val SCORE_MOYEN_YAMS = 500

        // Délais animation
        private const val ROLL_DELAY = 800L
        private const val PLAY_DELAY = 1000L

        // Configuration des codes de triche selon le niveau: {par partie, par tour}
        private val DIFFICULTY_CONFIGS = arrayOf(
            intArrayOf(2, 1),
            intArrayOf(5, 1),
            intArrayOf(14, 1),
            intArrayOf(14, 2),
            intArrayOf(20, 2)
        )
    }

    // ══════════════════════════════════════════════════════════════════
    // ÉTAT DU JEU
    // ══════════════════════════════════════════════════════════════════

    // Scores de la grille: zone des chiffres
    private val scoresHaut = IntArray(6) { 0 }
    private val joueHaut = BooleanArray(6) { false }

    // Scores de la grille: zone des figures
    private val scoresBas = IntArray(8) { 0 }
    private val joueBas = BooleanArray(8) { false }

    // État des +/-
    private var scorePlus = 0
    private var scoreMoins = 0
    private var plusJoue = false
    private var moinsJoue = false

    // Compteurs
    private var numeroCoup = 0
    private var numeroTour = 0

    // Codes de triche - quotas configurés selon le niveau de difficulté
    private var cheatsUsedTotal = 0
    private var cheatsUsedThisTurn = 0

    // État du tour
    private var diceArray = IntArray(5)
    private var keepArray = BooleanArray(5)
    private var nbLancers = 0

    private val maxCheatsPerGame: Int
    private val maxCheatsPerTurn: Int
    private val skillErrorRate: Double

    // Enregistreur de logs
    val turnLogRecorder = TurnLogRecorder()

    // Listener
    var listener: BotListener? = null

    // Coroutine scope pour les délais
    private var scope: CoroutineScope? = null

    // ══════════════════════════════════════════════════════════════════
    // INITIALISATION DU NIVEAU DE DIFFICULTÉ
    // ══════════════════════════════════════════════════════════════════

    init {
        // An out-of-range level falls back to level 2 for the quotas, but skillErrorRate still
        // gets the raw level.
        val config = if (difficultyLevel in DIFFICULTY_CONFIGS.indices) {
            DIFFICULTY_CONFIGS[difficultyLevel]
        } else {
            DIFFICULTY_CONFIGS[2] // Niveau par défaut
        }
        maxCheatsPerGame = config[0]
        maxCheatsPerTurn = config[1]
        // Initialiser le taux d'erreur selon le niveau
        skillErrorRate = BotConfig.getSkillErrorRate(difficultyLevel)
    }

    // Interface pour communiquer avec le jeu
    interface BotListener {
        fun onBotRoll(diceValues: IntArray, keptDice: BooleanArray, rollCount: Int)
        fun onBotMove(row: Int, isLeft: Boolean, score: Int, diceValues: IntArray)
        fun onBotTurnEnd()
    }

    // Classe pour stocker le meilleur coup (isLeft = zone des chiffres)
    private data class BestMove(
        var row: Int = 0,
        var isLeft: Boolean = true,
        var score: Int = -1,
        var strategicScore: Int = Int.MIN_VALUE
    )

    // ══════════════════════════════════════════════════════════════════
    // MÉTHODE PRINCIPALE: Jouer un tour (version coroutine)
    // ══════════════════════════════════════════════════════════════════

    fun playTurn(coroutineScope: CoroutineScope) {
        this.scope = coroutineScope
        /**
         * The per-turn state is reset before the coroutine starts, so the first roll rerolls all
         * five dice. playTurn returns at once; the rolls and the move happen later in the given
         * scope.
         */
        nbLancers = 0
        keepArray = BooleanArray(5) { false }
        cheatsUsedThisTurn = 0 // Reset par tour

        scope?.launch {
            delay(ROLL_DELAY)
            doRoll()
        }
    }

    private suspend fun doRoll() {
        nbLancers++

        // Lancer les dés non gardés
        for (i in 0 until 5) {
            if (!keepArray[i]) {
                // The upper bound is exclusive, so faces are 1..6. Kept dice keep their previous
                // values.
                diceArray[i] = Random.nextInt(1, 7)
            }
        }

        // Enregistrer le lancer
        turnLogRecorder.onRoll(diceArray.copyOf(), keepArray.copyOf())

        // Notifier le listener
        listener?.onBotRoll(diceArray.copyOf(), keepArray.copyOf(), nbLancers)

        // Trouver le meilleur coup
        var bestMove = findBestMove()

        // Appliquer les codes de triche à partir du 2e lancer
        if (nbLancers >= 2) {
            // canUseCheat is checked first, so applyCheatCode never changes a die once a quota is
            // used up. Each pass changes at most one die. The best move is searched again each
            // time, so the next pass may target a different row.
            while (canUseCheat() && applyCheatCode(bestMove)) {
                cheatsUsedThisTurn++
                cheatsUsedTotal++
                // Re-chercher le meilleur coup après la triche
                bestMove = findBestMove()
                // Notifier le changement des dés (triche visible)
                listener?.onBotRoll(diceArray.copyOf(), keepArray.copyOf(), nbLancers)
            }
        }

        // Décider si on joue maintenant ou on continue
        val shouldPlay = shouldPlayNow(bestMove)

        // doRoll calls itself at most three times per turn, since a third roll always leads to
        // playing.
        if (shouldPlay || nbLancers >= 3) {
            // Encore une dernière vérification triche avant de jouer
            while (canUseCheat() && applyCheatCode(bestMove)) {
                cheatsUsedThisTurn++
                cheatsUsedTotal++
                // Re-chercher le meilleur coup après la triche
                bestMove = findBestMove()
                // Notifier le changement des dés (triche visible)
                listener?.onBotRoll(diceArray.copyOf(), keepArray.copyOf(), nbLancers)
            }

            delay(PLAY_DELAY)
            playMove(bestMove)
        } else {
            // Relancer
            keepArray = chooseDiceToKeep(bestMove)
            delay(ROLL_DELAY)
            // keepArray now holds the new choice, which the next roll reads.
            doRoll()
        }
    }

    private fun shouldPlayNow(move: BestMove): Boolean {
        // Ne jamais dépasser 3 lancers
        if (nbLancers >= 3) return true

        // === FACTEUR DE COMPÉTENCE ===
        // Si le bot a un taux d'erreur, il peut "oublier"
        // de relancer et jouer immédiatement, même si c'est suboptimal
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) {
            // A skill error forces play before the threshold is checked, so the bot may place a
            // weak score after one roll.
            return true
        }

        // Score déjà suffisant = jouer immédiatement
        val score = move.score
        val seuilDynamique = getDynamicThreshold(move.isLeft, move.row)
        // Example: for the sixes (row 5) the threshold is 18, three sixes.
        if (score >= seuilDynamique) return true

        // Probabilité d'amélioration en relançant
        val probAmelioration = calculateImprovementProbability(move)

        // Seuil à 0.30 : relance seulement s'il y a au moins 30% de chances d'améliorer
        return probAmelioration < 0.30
    }

    /**
     * Both the per-turn and per-game quotas must have room.
     */
    private fun canUseCheat(): Boolean {
        // Vérifier le quota du tour
        if (cheatsUsedThisTurn >= maxCheatsPerTurn) return false
        // Vérifier aussi le quota global de la partie
        return cheatsUsedTotal < maxCheatsPerGame
    }

    private fun applyCheatCode(bestMove: BestMove): Boolean {
        // Ne pas essayer si pas de combinaison possible (score = -1)
        if (bestMove.score < 0) return false

        val currentScore = bestMove.score
        var bestImprovement = 0
        var bestDieIndex = -1
        var bestNewValue = -1

        // Every die is tried with each of its five other faces, scoring only the row of bestMove.
        // Only a strictly larger gain replaces the candidate, so on a tie the lowest die index and
        // lowest face win.
        for (i in 0 until 5) {
            val ancienneValeur = diceArray[i]
            for (nv in 1..6) {
                if (nv != ancienneValeur) {
                    diceArray[i] = nv

                    // Utiliser ScoreCalculator centralisé
                    val newScore = if (bestMove.isLeft) {
                        // Chiffres rows are 0-based, so row + 1 is the face being counted.
                        ScoreCalculator.calculateNumberScore(diceArray, bestMove.row + 1)
                    } else {
                        calculateScoreBas(bestMove.row)
                    }

                    // Gains are measured against the score before the change. When that score is
                    // 0, any positive gain is accepted below, even if it is under the threshold.
                    val improvement = newScore - currentScore
                    if (improvement > bestImprovement) {
                        bestImprovement = improvement
                        bestDieIndex = i
                        bestNewValue = nv
                    }

                    // diceArray is changed in place while candidates are scored, so each die must
                    // be restored before the next one is tried.
                    diceArray[i] = ancienneValeur
                }
            }
        }

        // Tolérance dynamique basée sur le quota de cheats restants
        val minImprovement = calculateEffectiveCheatThreshold()

        // Accepter si amélioration >= tolérance OU si score actuel = 0
        if (bestImprovement >= minImprovement || (currentScore == 0 && bestImprovement > 0)) {
            // bestDieIndex stays -1 only when no gain was found. The threshold is always at least
            // 1, so that case cannot pass the test above.
            if (bestDieIndex >= 0) {
                diceArray[bestDieIndex] = bestNewValue
                return true
            }
        }
        return false
    }

    /**
     * Calcule la tolérance dynamique basée sur le ratio cheats/tours restants.
     * Plus on a de cheats disponibles, plus on accepte de petites améliorations.
     */
    private fun calculateEffectiveCheatThreshold(): Int {
        val cheatsRestants = maxCheatsPerGame - cheatsUsedTotal
        val tourRestants = TOTAL_MOVES - numeroCoup

        // Ratio cheats/tours: plus il y a de cheats par tour restant, moins strict
        // Avec 14 tours et 2 cheats = ratio 0.14 → très strict
        // Avec 14 tours et 14 cheats = ratio 1.0 → moyen
        // Avec 14 tours et 20 cheats = ratio 1.43 → peu strict

        return when {
            // tourRestants is divided as an integer in the next two branches. With 14 moves left:
            // 20 cheats left gives 1, 14 gives 2 (14 > 10), 8 gives 3 (8 > 7) and 2 gives 5. Once
            // numeroCoup reaches 14, any remaining cheat gives 1.
            cheatsRestants > tourRestants -> 1  // Plus de cheats que de tours → très permissif
            cheatsRestants > tourRestants * 3 / 4 -> 2  // > 75% ratio → permissif
            cheatsRestants > tourRestants / 2 -> 3  // > 50% ratio → modéré
            else -> CHEAT_MIN_IMPROVEMENT_BASE  // ≤ 50% ratio → strict
        }
    }

    /**
     * Seuils pour décider de jouer immédiatement ou relancer.
     */
    private fun getDynamicThreshold(isLeft: Boolean, row: Int): Int {
        return if (isLeft) {
            // Chiffres: au moins 3 dés du chiffre
            val chiffre = row + 1
            chiffre * 3
        } else {
            when (row) {
                0 -> 33  // Brelan
                1 -> 45  // Full
                2 -> 55  // Suite
                3 -> 54  // Carré
                4 -> 24  // Plus
                5 -> 12  // Moins
                6 -> 60  // Moins de 8
                7 -> 70  // Yams
                else -> 25
            }
        }
    }

    /**
     * Calcule la probabilité que relancer améliore le score actuel.
     * Basé sur les motifs de dés (patterns) et les probabilités.
     */
    private fun calculateImprovementProbability(currentBest: BestMove): Double {
        val comptage = countDice()

        return if (currentBest.isLeft) {
            // === CHIFFRES: Probabilité basée sur le nombre de dés du chiffre cible ===
            val chiffre = currentBest.row + 1
            // comptage is indexed by face, so this is the number of dice showing the target digit.
            val count = comptage[chiffre]

            when {
                count >= 4 -> 0.167  // 1 dé manquant
                count >= 3 -> 0.33   // 2 dés manquants
                count >= 2 -> 0.45   // Bien parti
                else -> 0.50         // Moyen
            }
        } else {
            // === FIGURES: Probabilités spécifiques par type de figure ===
            when (currentBest.row) {
                0 -> { // Brelan
                    val maxCount = getMaxCount(comptage)
                    if (maxCount == 2) 0.44 else 0.28
                }
                1 -> { // Full
                    if (!hasThreeOfAKind(comptage) && countPairs(comptage) < 2) 0.15 else 0.40
                }
                2 -> { // Suite
                    val missing = countMissingForStraight()
                    when (missing) {
                        1 -> 0.33               // 1 dé manquant
                        2 -> 0.11               // 2 dés manquants
                        else -> 0.04
                    }
                }
                3 -> { // Carré
                    val maxCount = getMaxCount(comptage)
                    when (maxCount) {
                        2 -> 0.11               // Paire
                        3 -> 0.33               // Brelan
                        else -> 0.05
                    }
                }
                4 -> { // Plus
                    val total = diceArray.sum()
                    // A sum of 25 or more counts as good enough to play; so does a sum of 12 or
                    // less for Moins.
                    if (total >= 25) 0.20 else 0.50
                }
                5 -> { // Moins
                    val total = diceArray.sum()
                    if (total <= 12) 0.20 else 0.50
                }
                6 -> { // Moins de 8
                    val total = diceArray.sum()
                    when {
                        total < 8 -> 0.10
                        total < 12 -> 0.40
                        else -> 0.60
                    }
                }
                7 -> { // Yams
                    val maxCount = getMaxCount(comptage)
                    when (maxCount) {
                        3 -> 0.028
                        4 -> 0.167
                        else -> 0.01
                    }
                }
                else -> 0.50
            }
        }
    }

    private fun playMove(move: BestMove) {
        // Enregistrer le coup
        if (move.isLeft) {
            scoresHaut[move.row] = move.score
            joueHaut[move.row] = true
        } else {
            scoresBas[move.row] = move.score
            joueBas[move.row] = true

            // Mettre à jour les +/- si c'est une de ces zones
            if (move.row == 4) { // Plus de...
                scorePlus = move.score
                plusJoue = true
            }
            if (move.row == 5) { // Moins de...
                scoreMoins = move.score
                moinsJoue = true
            }
        }

        // numeroCoup drives the end-game switch (move 10 and later) and the cheat threshold.
        numeroCoup++
        numeroTour++

        // Convertir vers l'index global pour le log (chiffres 0-5 → 2-7, figures inchangées)
        val rowGlobal = if (move.isLeft) move.row + 2 else move.row

        // Enregistrer dans le logger
        turnLogRecorder.onMove(rowGlobal, if (move.isLeft) 0 else 1, move.score)

        // Notifier uniquement au moment où le coup est joué
        listener?.let {
            it.onBotMove(rowGlobal, move.isLeft, move.score, diceArray.copyOf())
            it.onBotTurnEnd()
        }
    }

    // === RECHERCHE DU MEILLEUR COUP ===

    private fun findBestMove(): BestMove {
        val best = BestMove()
        // Starting at Int.MIN_VALUE lets the first unplayed row always win. The strict > keeps the
        // earlier row on a tie, with chiffres checked before figures.
        best.strategicScore = Int.MIN_VALUE

        // Zone des chiffres (valeurs 1-6)
        for (chiffre in 0 until 6) {
            if (!joueHaut[chiffre]) {
                val value = ScoreCalculator.calculateNumberScore(diceArray, chiffre + 1)
                val strategicValue = evaluateStrategicValue(chiffre, true, value)

                if (strategicValue > best.strategicScore) {
                    best.row = chiffre
                    best.isLeft = true
                    best.score = value
                    best.strategicScore = strategicValue
                }
            }
        }

        // Zone des figures
        for (type in 0 until 8) {
            if (!joueBas[type]) {
                val value = calculateScoreBas(type)
                val strategicValue = evaluateStrategicValue(type, false, value)

                if (strategicValue > best.strategicScore) {
                    best.row = type
                    best.isLeft = false
                    best.score = value
                    best.strategicScore = strategicValue
                }
            }
        }

        // Si aucun score valide n'a été retenu, jouer un sacrifice
        if (best.score < 0) {
            return findSacrificeMove()
        }

        return best
    }

    /**
     * Calcule le score pour une ligne de la zone des figures.
     */
    private fun calculateScoreBas(type: Int): Int {
        return when (type) {
            0 -> ScoreCalculator.calculateBrelan(diceArray)
            1 -> ScoreCalculator.calculateFull(diceArray)
            2 -> ScoreCalculator.calculateSuite(diceArray)
            3 -> ScoreCalculator.calculateCarre(diceArray)
            4 -> { // Plus de... (doit dépasser Moins)
                val sum = diceArray.sum()
                // Plus must be strictly above an already played Moins. An equal sum scores 0: with
                // Moins at 12, a sum of 12 gives 0.
                if (moinsJoue && sum <= scoreMoins) 0 else sum
            }
            5 -> { // Moins de... (doit rester sous Plus)
                val sum = diceArray.sum()
                // Moins must be strictly below an already played Plus. An equal sum scores 0.
                if (plusJoue && sum >= scorePlus) 0 else sum
            }
            6 -> ScoreCalculator.calculateMoins8(diceArray)
            7 -> ScoreCalculator.calculateYams(diceArray)
            else -> 0
        }
    }

    /**
     * Nomenclature des zones:
     * ZONE DES CHIFFRES (indices 0-5) : Valeurs 1-6
     * ZONE DES FIGURES (indices 0-7) : Combinaisons (Brelan, Full, Suite, Carré, +, -, Moins8, Yams)
     */
    private fun findSacrificeMove(): BestMove {
        val sacrifice = BestMove()
        sacrifice.score = 0

        // ─────────────────────────────────────────────────────────────────
        // PRIORITÉ 1: les +/- si la somme actuelle y est valide
        // ─────────────────────────────────────────────────────────────────
        val plusMoinsMove = findPlusMoinsFallback()
        // The fallback's score is the raw dice sum, so it wins over every zero-scoring sacrifice
        // whenever Plus or Moins can legally take the sum.
        if (plusMoinsMove != null && plusMoinsMove.score > 0) {
            return plusMoinsMove
        }

        // ─────────────────────────────────────────────────────────────────
        // PRIORITÉ 2: sacrifier une figure (Yams → Moins8 → Suite → Full → Carré)
        // ─────────────────────────────────────────────────────────────────
        for (type in intArrayOf(7, 6, 2, 1, 3)) {
            if (!joueBas[type]) {
                sacrifice.row = type
                sacrifice.isLeft = false
                return sacrifice
            }
        }

        // Puis le Brelan
        if (!joueBas[0]) {
            sacrifice.row = 0
            sacrifice.isLeft = false
            return sacrifice
        }

        // ─────────────────────────────────────────────────────────────────
        // PRIORITÉ 3: sacrifier un chiffre (2 → 3 → 4 → 5 → 6), puis les 1
        // ─────────────────────────────────────────────────────────────────
        for (chiffre in intArrayOf(1, 2, 3, 4, 5)) {
            if (!joueHaut[chiffre]) {
                sacrifice.row = chiffre
                sacrifice.isLeft = true
                return sacrifice
            }
        }

        if (!joueHaut[0]) {
            sacrifice.row = 0
            sacrifice.isLeft = true
            return sacrifice
        }

        // Dernier recours: "Plus" puis "Moins"
        if (!joueBas[4]) {
            sacrifice.row = 4
            sacrifice.isLeft = false
            return sacrifice
        }

        if (!joueBas[5]) {
            sacrifice.row = 5
            sacrifice.isLeft = false
            return sacrifice
        }

        // Reached only when every row is played. It returns the default row 0 of the chiffres with
        // a score of 0.
        return sacrifice
    }

    /**
     * Fallback +/-: jouer le Plus ou le Moins si la somme actuelle y est valide.
     */
    private fun findPlusMoinsFallback(): BestMove? {
        val sum = diceArray.sum()

        // 1. Si "Plus de" non joué et sum > scoreMoins actuel (ou moins non joué)
        if (!joueBas[4] && (!moinsJoue || sum > scoreMoins)) {
            return BestMove().apply {
                row = 4
                isLeft = false
                score = sum
                // Score stratégique: Plus haut = meilleur
                strategicScore = 50 + sum
            }
        }

        // 2. Si "Moins de" non joué et sum < scorePlus actuel (ou plus non joué)
        if (!joueBas[5] && (!plusJoue || sum < scorePlus)) {
            return BestMove().apply {
                row = 5
                isLeft = false
                score = sum
                // Score stratégique: Plus bas = meilleur (invert)
                strategicScore = 50 + (30 - sum)
            }
        }

        return null
    }

    // === ÉVALUATION STRATÉGIQUE ===

    /**
     * Évalue la valeur stratégique d'un coup.
     * Formule: score_base * 2 + valeur_probabiliste/10 + bonus_vs_esperance (+100 si score > 0)
     */
    private fun evaluateStrategicValue(type: Int, isHaut: Boolean, score: Int): Int {
        val probValue = calculateProbabilisticValue(type, isHaut)
        val bonusVsAttendu = getScoreVsExpectedBonus(type, isHaut, score)
        // Example for a Brelan scoring 25 before move 10: 50 + 170 + 14 = 234, then +100 because
        // the score is positive. The Haut or Bas adjustment is applied after that.
        var value = score * 2 + probValue / 10 + bonusVsAttendu

        val endGame = numeroCoup >= 10
        if (score > 0) value += 100

        return if (isHaut) {
            evaluateHautStrategy(type, score, value, endGame)
        } else {
            evaluateBasStrategy(type, score, value, endGame)
        }
    }

    /**
     * Évalue la stratégie pour les cases des chiffres (valeurs 1-6).
     * Objectif: atteindre 61 pts pour gagner le bonus de +30.
     */
    private fun evaluateHautStrategy(chiffre: Int, score: Int, value: Int, endGame: Boolean): Int {
        val valeurChiffre = chiffre + 1
        // The bonus needs three of each digit. The ones row only needs one die, because three ones
        // add only 3 points.
        val minForBonus = if (valeurChiffre == 1) 1 else valeurChiffre * 3

        val sumHaut = getSumHaut()
        // A value of zero or less means the 61 points are already reached by played rows.
        val bonusManquant = 61 - sumHaut

        if (chiffre == 0) {
            // Before move 10, the ones row is pushed down by 150 so it is kept for late use.
            return if (endGame) {
                when {
                    score >= 3 -> value + 40
                    score >= 1 -> value + 20
                    else -> value - 30
                }
            } else value - 150
        }

        // Bonus de priorité aux chiffres 4, 5, 6
        val priorityBonus = when (valeurChiffre) {
            4 -> 15
            5 -> 25
            6 -> 30
            else -> 0
        }

        // Example for the fives (valeurChiffre 5): 20 is in the target (+80+25+30), 25 is tresBien
        // (+120+25), 15 meets minForBonus (+50+25).
        val dansLaCible = score >= valeurChiffre * 4  // ≥4 dés
        val tresBien = score >= valeurChiffre * 5     // 5 dés

        return when {
            tresBien -> value + 120 + priorityBonus
            dansLaCible -> value + 80 + priorityBonus + (if (valeurChiffre >= 5) 30 else 10)
            score >= minForBonus -> value + 50 + priorityBonus
            score > 0 && score >= valeurChiffre * 2 -> {
                if (endGame && bonusManquant <= 0) value + 30 + priorityBonus
                else value - 20 + priorityBonus
            }
            score > 0 -> if (endGame && bonusManquant <= 0) value + 10 else value - 50
            else -> value - 100
        }
    }

    /**
     * Évalue la stratégie pour les cases des figures.
     * Les +/- ne sont favorisés qu'en fin de partie.
     */
    private fun evaluateBasStrategy(type: Int, score: Int, value: Int, endGame: Boolean): Int {
        val comptage = countDice()
        val bestValue = findBestValueToKeep(comptage)

        return when (type) {
            4, 5 -> { // +/- : favorisés en fin de partie quand le score est > 0
                // Before move 10, or with a zero score, Plus and Moins are held back with -200.
                if (endGame && score > 0) {
                    when (type) {
                        // Plus de X: viser haut
                        4 -> when {
                            score >= 28 -> value + 40
                            score >= 25 -> value + 20
                            else -> value + 5
                        }
                        // Moins de X: viser bas
                        5 -> when {
                            score <= 7 -> value + 40
                            score <= 10 -> value + 20
                            score >= 22 -> value - 50
                            else -> value + 5
                        }
                        else -> value
                    }
                } else {
                    // Début de partie: garder les +/- en réserve
                    value - 200
                }
            }

            0 -> { // Brelan
                if (score > 0) {
                    val bonusBrelan = if (bestValue >= 5) 35 else if (bestValue >= 4) 15 else 0
                    value + 100 + score + bonusBrelan
                } else {
                    value - 150  // Sacrifier le Brelan si impossible
                }
            }

            1 -> { // Full
                if (score > 0) {
                    // A Full with a pair of sixes or fives gets an extra 30.
                    val bonusFull = if (comptage[6] >= 2 || comptage[5] >= 2) 30 else 0
                    value + 130 + score + bonusFull
                } else {
                    value - 90   // Sacrifier le Full si impossible
                }
            }

            2 -> { // Suite
                if (score > 0) {
                    value + 140 + score
                } else {
                    value - 100  // Sacrifier la Suite si impossible
                }
            }

            3 -> { // Carré
                if (score > 0) {
                    val bonusCarre = if (bestValue >= 5) 40 else if (bestValue >= 4) 20 else 0
                    value + 150 + score + bonusCarre
                } else {
                    if (endGame) value - 50 else value - 100
                }
            }

            6 -> { // Moins de 8
                if (score > 0) {
                    value + 180 + score
                } else {
                    if (endGame) value - 30 else value - 90
                }
            }

            7 -> { // YAMS
                if (score > 0) {
                    val bonusYams = if (bestValue >= 5) 50 else 0
                    value + 200 + score + bonusYams
                } else {
                    if (endGame) value - 20 else value - 80
                }
            }

            else -> value
        }
    }

    /**
     * Retourne le total de la zone des chiffres (sans les bonus).
     * Utilisé pour calculer les besoins du bonus 30 pts (seuil de 61).
     */
    private fun getSumHaut(): Int {
        var total = 0
        for (i in 0 until 6) {
            if (joueHaut[i]) total += scoresHaut[i]
        }
        return total
    }

    // === SÉLECTION DES DÉS À GARDER ===

    private fun chooseDiceToKeep(targetMove: BestMove): BooleanArray {
        // === FACTEUR DE COMPÉTENCE ===
        // Si le bot a un taux d'erreur, il peut
        // relancer à l'aveugle au lieu de garder les bons dés
        if (skillErrorRate > 0 && Random.nextDouble() < skillErrorRate) {
            // Garder des dés complètement aléatoires quand le skill est bas
            return BooleanArray(5) { Random.nextBoolean() }
        }

        val keep = BooleanArray(5) { false }
        val comptage = countDice()

        if (targetMove.isLeft) {
            val targetValue = targetMove.row + 1
            for (i in 0 until 5) {
                if (diceArray[i] == targetValue) {
                    keep[i] = true
                }
            }
        } else {
            when (targetMove.row) {
                0, 3, 7 -> {
                    val bestValue = findBestValueToKeep(comptage)
                    for (i in 0 until 5) {
                        if (diceArray[i] == bestValue) {
                            keep[i] = true
                        }
                    }
                }
                1 -> {
                    // Full: garder les valeurs qui ont au moins 2 occurrences
                    for (value in 1..6) {
                        if (comptage[value] >= 2) {
                            var nbKept = 0
                            for (i in 0 until 5) {
                                // At most three dice of each value seen twice or more are kept.
                                // 3,3,5,5,1 keeps both pairs; 4,4,4,4,2 keeps three 4s.
                                if (diceArray[i] == value && nbKept < 3) {
                                    keep[i] = true
                                    nbKept++
                                }
                            }
                        }
                    }
                }
                2 -> return chooseDiceForStraight()
                4 -> {
                    // Plus de X: Garder les grands dés (5,6)
                    for (i in 0 until 5) {
                        if (diceArray[i] >= 5) {
                            keep[i] = true
                        }
                    }
                }
                5 -> {
                    // Moins de X: Garder les petits dés (1,2)
                    for (i in 0 until 5) {
                        if (diceArray[i] <= 2) {
                            keep[i] = true
                        }
                    }
                }
                6 -> {
                    // Moins de 8: Garder les petits dés (1,2)
                    for (i in 0 until 5) {
                        if (diceArray[i] <= 2) {
                            keep[i] = true
                        }
                    }
                }
            }
        }

        return keep
    }

    private fun chooseDiceForStraight(): BooleanArray {
        val keep = BooleanArray(5) { false }
        val has = BooleanArray(7) { false }
        // has is indexed by die value, so dice must hold 1..6 here; after any roll they do.
        for (d in diceArray) has[d] = true

        // These count distinct values present in 1-5 and in 2-6. On a tie the 2-6 straight is
        // chosen. Example: 1,2,3,4,4 gives 4 against 3, so 1-5 is kept: 1,2,3 and one 4.
        val presentPetite = (1..5).count { has[it] }
        val presentGrande = (2..6).count { has[it] }

        val targets = if (presentGrande >= presentPetite) {
            intArrayOf(2, 3, 4, 5, 6)
        } else {
            intArrayOf(1, 2, 3, 4, 5)
        }

        // Garder un seul dé par valeur de la suite visée
        for (i in 0 until 5) {
            val d = diceArray[i]
            for (t in targets) {
                if (d == t) {
                    var alreadyKept = false
                    for (j in 0 until i) {
                        if (keep[j] && diceArray[j] == t) {
                            alreadyKept = true
                            break
                        }
                    }
                    if (!alreadyKept) keep[i] = true
                    break
                }
            }
        }

        return keep
    }

    // === UTILITAIRES ===

    private fun countDice(): IntArray {
        val counts = IntArray(7) { 0 }
        for (d in diceArray) {
            if (d in 1..6) counts[d]++
        }
        return counts
    }

    /**
     * Calcule le nombre minimum de dés manquants pour une suite.
     */
    private fun countMissingForStraight(): Int {
        val has = BooleanArray(7) { false }
        for (d in diceArray) has[d] = true

        // Séquence 1-5
        val missingPetite = (1..5).count { !has[it] }

        // Séquence 2-6
        val missingGrande = (2..6).count { !has[it] }

        // Retourner le minimum (meilleur potentiel)
        return minOf(missingPetite, missingGrande)
    }

    private fun getProbability(type: Int, isHaut: Boolean): Int {
        // Every chiffre uses the same entry of PROB_DICE_3ROLLS. Plus and Moins use 10000.
        return if (isHaut) PROB_DICE_3ROLLS[2]
        else when (type) {
            0 -> PROB_BRELAN
            1 -> PROB_FULL
            2 -> PROB_SUITE
            3 -> PROB_CARRE
            6 -> PROB_MOINS8
            7 -> PROB_YAMS
            else -> 10000
        }
    }

    private fun getExpectedScore(type: Int, isHaut: Boolean): Int {
        return if (isHaut) {
            val chiffre = type + 1
            // Example: the sixes expect 126, the ones 21. Plus and Moins fall to 170.
            chiffre * 21
        } else {
            when (type) {
                0 -> SCORE_MOYEN_BRELAN
                1 -> SCORE_MOYEN_FULL
                2 -> SCORE_MOYEN_SUITE
                3 -> SCORE_MOYEN_CARRE
                6 -> SCORE_MOYEN_MOINS8
                7 -> SCORE_MOYEN_YAMS
                else -> 170
            }
        }
    }

    private fun calculateProbabilisticValue(type: Int, isHaut: Boolean): Int {
        val prob = getProbability(type, isHaut)
        val scoreEsperance = getExpectedScore(type, isHaut)
        // prob is out of 10000 but divided by only 1000, so the result is ten times the expected
        // score weighted by probability. evaluateStrategicValue later divides it by 10. Example
        // for Brelan: 185 * 9200 / 1000 = 1702, which contributes 170.
        return (scoreEsperance.toLong() * prob / 1000).toInt()
    }

    private fun getScoreVsExpectedBonus(type: Int, isHaut: Boolean, scoreActuel: Int): Int {
        // The expected score is scaled down by 10, then compared with the actual score; only gains
        // above it are doubled. Brelan expects 18: a score of 25 gives +14, a score of 12 gives
        // -6, and 0 gives -18.
        val scoreAttendu = getExpectedScore(type, isHaut) / 10
        if (scoreActuel == 0) return -scoreAttendu
        val diff = scoreActuel - scoreAttendu
        return if (diff > 0) diff * 2 else diff
    }

    // === API PUBLIQUE ===

    fun getTotalScore(): Int {
        var haut = 0
        for (i in 0 until 6) haut += scoresHaut[i]
        // Unplayed rows hold 0, so this sum equals getSumHaut.
        val bonus = if (haut >= 61) 30 else 0
        var bas = 0
        for (i in 0 until 8) bas += scoresBas[i]
        return haut + bonus + bas
    }

    fun getPlayedMoves(): Int {
        var count = 0
        for (j in joueHaut) if (j) count++
        for (j in joueBas) if (j) count++
        return count
    }

    fun recordOpponentMove(row: Int, isLeft: Boolean, score: Int) {
        // Non utilisé pour le bot classique
    }

    /**
     * Restaure l'état du bot depuis un tableau de scores.
     * Format: indices 0-5 = chiffres, 10-17 = figures
     * Valeurs: -1 = non joué, >=0 = score
     * @param scores Tableau d'au moins 20 entiers
     * @param jouee Tableau d'au moins 20 valeurs 0/1 (indicateurs de placement)
     */
    fun restoreState(scores: IntArray, jouee: IntArray) {
        // Shorter arrays are ignored and the state is left untouched. Indices 6-9 are never read.
        if (scores.size < 20 || jouee.size < 20) return

        var coups = 0
        for (i in 0 until 6) {
            // A -1 is stored as 0. The played flag comes only from jouee, not from the score.
            scoresHaut[i] = if (scores[i] == -1) 0 else scores[i]
            joueHaut[i] = (jouee[i] == 1)
            if (joueHaut[i]) coups++
        }
        for (i in 0 until 8) {
            scoresBas[i] = if (scores[10 + i] == -1) 0 else scores[10 + i]
            joueBas[i] = (jouee[10 + i] == 1)
            if (joueBas[i]) coups++
        }
        scorePlus = scoresBas[4]
        plusJoue = joueBas[4]
        scoreMoins = scoresBas[5]
        moinsJoue = joueBas[5]
        // Both counters are set to the number of rows marked played.
        numeroCoup = coups
        numeroTour = coups
    }
}
