package net.syveria.chris.zenvinex.ui.game

import kotlinx.serialization.json.Json
import net.syveria.chris.zenvinex.network.models.ColumnData
import net.syveria.chris.zenvinex.network.models.ColumnType
import net.syveria.chris.zenvinex.network.models.GameScoreData
import net.syveria.chris.zenvinex.ui.components.ScoreGridState
import net.syveria.chris.zenvinex.ui.screens.DuelGridState

/**
 * Convertit les différents états de grille de score en format standardisé GameScoreData
 */
object GameScoreFormatter {

    // Types de colonnes pour ZENVINEX
    private val ZENVINEX_COLUMN_TYPES = listOf(
        ColumnType.LIB,
        ColumnType.DES,
        ColumnType.MON,
        ColumnType.SEC,
        ColumnType.ANN
    )

    // Types de colonnes pour ALLER_RETOUR
    private val ALLER_RETOUR_COLUMN_TYPES = listOf(
        ColumnType.LIB,
        ColumnType.DES,
        ColumnType.MON
    )

    /**
     * Formate le score d'une partie ZENVINEX en format standardisé
     */
    fun formatZenviNex(
        grid: ScoreGridState,
        totalScore: Int,
        gameMode: String = "SOLO"
    ): GameScoreData {
        val columns = mutableListOf<ColumnData>()

        // Colonnes 1-5 (indices dans grid.cells)
        for (colIndex in 1..5) {
            val columnScores = mutableListOf<Int>()

            // Parcourir toutes les lignes de cette colonne
            for (rowIndex in 0 until 19) {
                // A missing row or cell, or a null score, counts as 0, so each column always holds
                // exactly 19 scores. Column 0 is skipped.
                val cell = grid.cells.getOrNull(rowIndex)?.getOrNull(colIndex)
                columnScores.add(cell?.score ?: 0)
            }

            // Column index 1 maps to the first type, LIB, and index 5 to ANN.
            columns.add(
                ColumnData(
                    type = ZENVINEX_COLUMN_TYPES[colIndex - 1].name,
                    scores = columnScores
                )
            )
        }

        return GameScoreData(
            gameType = "ZENVINEX",
            gameMode = gameMode,
            gameScore = totalScore,
            columns = columns
        )
    }

    /**
     * Formate le score d'une partie ZENVINEX en mode duel en format standardisé
     */
    fun formatZenviNexDuel(
        grid: DuelGridState,
        totalScore: Int,
        gameMode: String = "BOT"
    ): GameScoreData {
        val columns = mutableListOf<ColumnData>()
        // Row stride of the flat cellScores list: each row takes six entries, of which only
        // columns 1 to 5 are read.
        val COLS = 6

        // Colonnes 1-5
        for (colIndex in 1..5) {
            val columnScores = mutableListOf<Int>()

            for (rowIndex in 0 until 19) {
                // Cells are stored row by row, COLS per row: row 3 of column 2 is index 2 + 3 * 6
                // = 20. Column 0 of each row is never read, and indices past the end count as 0.
                val index = colIndex + (rowIndex * COLS)
                columnScores.add(grid.cellScores.getOrElse(index) { 0 })
            }

            columns.add(
                ColumnData(
                    type = ZENVINEX_COLUMN_TYPES[colIndex - 1].name,
                    scores = columnScores
                )
            )
        }

        return GameScoreData(
            gameType = "ZENVINEX",
            gameMode = gameMode,
            gameScore = totalScore,
            columns = columns
        )
    }

    /**
     * Formate le score d'une partie ALLER_RETOUR en format standardisé
     */
    fun formatAllerRetour(
        grid: AllerRetourScoreGridState,
        totalScore: Int,
        gameMode: String = "SOLO"
    ): GameScoreData {
        val columns = mutableListOf<ColumnData>()

        // Colonnes 1-3 (indices dans grid.cells)
        for (colIndex in 1..3) {
            val columnScores = mutableListOf<Int>()

            for (rowIndex in 0 until 19) {
                val cell = grid.cells.getOrNull(rowIndex)?.getOrNull(colIndex)
                columnScores.add(cell?.score ?: 0)
            }

            // ALLER_RETOUR_COLUMN_TYPES has three entries, so a colIndex above 3 would throw here.
            columns.add(
                ColumnData(
                    type = ALLER_RETOUR_COLUMN_TYPES[colIndex - 1].name,
                    scores = columnScores
                )
            )
        }

        return GameScoreData(
            gameType = "ALLER_RETOUR",
            gameMode = gameMode,
            gameScore = totalScore,
            columns = columns
        )
    }

    /**
     * Formate le score d'une partie ALLER_RETOUR en mode duel en format standardisé
     */
    fun formatAllerRetourDuel(
        grid: AllerRetourScoreGridState,
        totalScore: Int,
        gameMode: String = "BOT"
    ): GameScoreData {
        // Le format est identique au mode solo
        return formatAllerRetour(grid, totalScore, gameMode)
    }

    /**
     * Formate le score d'une partie CLASSIC en format standardisé
     */
    fun formatClassic(
        grid: ClassicScoreGridState,
        totalScore: Int,
        gameMode: String = "SOLO"
    ): GameScoreData {
        // Récupérer le scores des cases classic
        val classicScores = mutableListOf<Int>()

        // Left indices 2 to 9 give 8 values and right indices 0 to 9 give 10, so with the total
        // appended the column holds 19 scores, the same count as the other formats. Missing
        // indices read as 0.
        for (rowIndex in 2..9) {
            classicScores.add(grid.leftScores.getOrElse(rowIndex) { 0 })
        }
        for (rowIndex in 0..9) {
            classicScores.add(grid.rightScores.getOrElse(rowIndex) { 0 })
        }
        // The total ends up twice: as the last entry of this column and in totalScore.
        classicScores.add(totalScore)

        // Créer une seule colonne standardisée pour garder le format
        val column = ColumnData(
            type = ColumnType.LIB.name,
            scores = classicScores
        )

        return GameScoreData(
            gameType = "CLASSIC",
            gameMode = gameMode,
            gameScore = totalScore,
            columns = listOf(column)
        )
    }

    /**
     * Formate le score d'une partie CLASSIC en mode duel en format standardisé
     */
    fun formatClassicDuel(
        grid: ClassicScoreGridState,
        totalScore: Int,
        gameMode: String = "BOT"
    ): GameScoreData {
        // Le format est identique au mode solo
        return formatClassic(grid, totalScore, gameMode)
    }

    /**
     * Sérialise les données de score en JSON
     */
    fun toJson(data: GameScoreData): String {
        return Json.encodeToString(GameScoreData.serializer(), data)
    }

    /**
     * Désérialise des données de score depuis JSON
     */
    fun fromJson(json: String): GameScoreData {
        // Uses the default Json configuration, so malformed input or keys not declared in
        // GameScoreData throw a SerializationException.
        return Json.decodeFromString(GameScoreData.serializer(), json)
    }
}
