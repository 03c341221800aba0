/*
 * Token storage contract: read the auth token (null when none), store it and remove it.
 */
package net.syveria.chris.zenvinex.network

interface TokenProvider {
    fun getToken(): String?
    fun saveToken(token: String)
    fun clearToken()
}
