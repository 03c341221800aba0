package net.syveria.chris.zenvinex.ui.screens

/**
 * Mode de fonctionnement du dialogue de choix du type de partie.
 */
enum class GameTypeDialogMode { DUEL_MATCH, FRIENDS_MATCH, BOT_GAME }
