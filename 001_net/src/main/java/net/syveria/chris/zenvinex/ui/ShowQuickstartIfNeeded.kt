/*
 * Opens the rules screen on the first call only; the persisted "quickstart_shown" flag is set
 * before navigating, so later calls do nothing.
 */
package net.syveria.chris.zenvinex.ui

suspend fun showQuickstartIfNeeded(nav: net.syveria.chris.zenvinex.ui.navigation.Navigator) {
    val settings = com.russhwolf.settings.Settings()
    val shown = settings.getBoolean("quickstart_shown", false)
    if (!shown) {
        settings.putBoolean("quickstart_shown", true)
        nav.goTo(net.syveria.chris.zenvinex.ui.Screen.RULES)
    }
}
