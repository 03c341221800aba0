/*
 * On HOME and with no free-period popup showing, records first use, waits 1.5 seconds, then shows
 * the review prompt if the store says to.
 */
package net.syveria.chris.zenvinex.ui

import kotlinx.coroutines.delay

// Gestion du prompt d'avis (différé)
suspend fun showReviewPromptAfterDelay(
    nav: net.syveria.chris.zenvinex.ui.navigation.Navigator,
    reviewPromptStore: net.syveria.chris.zenvinex.ui.components.ReviewPromptStore,
    showFreePeriodPopup: androidx.compose.runtime.MutableState<Boolean>,
    showReviewPrompt: androidx.compose.runtime.MutableState<Boolean>
) {
    if (nav.current != net.syveria.chris.zenvinex.ui.Screen.HOME) return
    // Checked only once, before the wait, so a free-period popup raised during the delay won't
    // stop the prompt.
    if (showFreePeriodPopup.value) return
    
    reviewPromptStore.marquerPremiereUtilisation()
    delay(1500)
    if (reviewPromptStore.doitInviter()) {
        // Recorded before the prompt opens, so the store's next doitInviter call sees this
        // invitation.
        reviewPromptStore.enregistrerInvitation()
        showReviewPrompt.value = true
    }
}
