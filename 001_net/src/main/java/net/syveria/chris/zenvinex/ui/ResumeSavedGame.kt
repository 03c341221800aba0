package net.syveria.chris.zenvinex.ui

// Reprise de jeu
suspend fun resumeSavedGame(
    deps: net.syveria.chris.zenvinex.di.AppDependencies,
    game: net.syveria.chris.zenvinex.database.models.SavedGameSummary,
    nav: net.syveria.chris.zenvinex.ui.navigation.Navigator,
    screen: net.syveria.chris.zenvinex.ui.Screen,
    resumeSessionId: androidx.compose.runtime.MutableState<String?>
) {
    // Recharge le cache backend de la partie, puis navigue avec la session obtenue
    val sid = fetchAndSaveBackendCache(deps, game.gameId, game.sessionId)
    // The session id is set before navigating, so the target screen can read it.
    resumeSessionId.value = sid
    nav.goTo(screen)
}
