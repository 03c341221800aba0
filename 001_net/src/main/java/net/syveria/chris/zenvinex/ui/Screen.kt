/*
 * Declares the navigation destinations as enum constants, with paired GAME and DUEL entries
 * sharing the same three mode suffixes.
 */
package net.syveria.chris.zenvinex.ui

/**
 * Écran courant de la navigation.
 */
enum class Screen {
    AUTH, HOME,
    GAME_ZENVINEX, GAME_CLASSIC, GAME_ALLER_RETOUR,
    LOBBY,
    DUEL_ZENVINEX, DUEL_CLASSIC, DUEL_ALLER_RETOUR,
    RULES, INTERFACE, ELO_RULES, PROBABILITIES, ABOUT,
    SCORES, SOLO_SCORES, ELO, PROFILE, STATS, GAMES, FRIENDS, HISTORY,
    SUBSCRIPTION, ADMIN,
}
