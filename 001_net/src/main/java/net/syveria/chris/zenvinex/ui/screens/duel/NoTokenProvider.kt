/*
 * Token provider that never holds a token: reads give null, and saves and clears do nothing.
 */
package net.syveria.chris.zenvinex.ui.screens.duel

import net.syveria.chris.zenvinex.network.TokenProvider

internal class NoTokenProvider : TokenProvider {
    override fun getToken(): String? = null
    override fun saveToken(token: String) = Unit
    override fun clearToken() = Unit
}
