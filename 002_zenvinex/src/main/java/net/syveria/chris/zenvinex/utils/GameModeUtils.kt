package net.syveria.chris.zenvinex.utils

/**
 * Utilitaires de conversion des modes de jeu.
 */
object GameModeUtils {

    /**
     * Convertit un type backend (QUICK, PRIVATE, etc.) en mode court (DUEL, FRIENDS, etc.)
     */
    fun mapBackendTypeToMode(backendType: String): String = when (backendType.uppercase()) {
        "QUICK" -> "DUEL"
        "PRIVATE" -> "FRIENDS"
        // Ajoutez d'autres mappings si besoin
        else -> backendType.uppercase()
    }

    /**
     * Convertit un mode en type backend (mise en majuscules)
     */
    fun mapModeToBackendType(mode: String): String = mode.uppercase()

    /**
     * Détermine le type de mode basé sur l'ID de jeu et le type backend
     */
    fun determineGameMode(gameId: String, backendType: String? = null): String {
        // Order matters: the "bot" id wins even when a backend type is given.
        return when {
            gameId == "bot" -> "BOT"
            backendType != null -> mapBackendTypeToMode(backendType)
            // Reached only without a backend type; ids over 10 characters containing a dash count
            // as FRIENDS.
            gameId.length > 10 && gameId.contains("-") -> "FRIENDS"
            else -> "SOLO"
        }
    }

    /**
     * Détermine le nom de jeu basé sur le nom d'écran
     */
    fun determineGameName(screenName: String): String {
        return when {
            // First match wins, so a name containing both "Classic" and "AllerRetour" yields
            // CLASSIC.
            screenName.contains("Classic", ignoreCase = true) -> "CLASSIC"
            screenName.contains("AllerRetour", ignoreCase = true) -> "ALLER_RETOUR"
            screenName.contains("Duel", ignoreCase = true) -> "ZENVINEX"
            else -> "ZENVINEX"
        }
    }

    /**
     * Formate un tag de log cohérent
     */
    fun formatLogTag(gameName: String, gameMode: String): String {
        // For example, "CLASSIC" and "DUEL" give "[CLASSIC_DUEL]".
        return "[${gameName}_${gameMode}]"
    }
}
