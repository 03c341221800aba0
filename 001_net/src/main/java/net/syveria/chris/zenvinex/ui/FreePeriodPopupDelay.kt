/*
 * Shows the free-period popup once per persisted "free_period_popup_shown" flag, only if the
 * navigator is on HOME when called, after a 500 ms wait.
 */
package net.syveria.chris.zenvinex.ui

import kotlinx.coroutines.delay

// Helper pour différer l'affichage du popup
suspend fun showFreePeriodPopupAfterDelay(
    nav: net.syveria.chris.zenvinex.ui.navigation.Navigator,
    showFreePeriodPopup: androidx.compose.runtime.MutableState<Boolean>
) {
    if (nav.current != net.syveria.chris.zenvinex.ui.Screen.HOME) return
    
    delay(500)
    val settings = com.russhwolf.settings.Settings()
    val popupShown = settings.getBoolean("free_period_popup_shown", false)
    
    if (!popupShown) {
        // The flag is written before the state flips, so every later call skips the popup.
        settings.putBoolean("free_period_popup_shown", true)
        showFreePeriodPopup.value = true
    }
}
