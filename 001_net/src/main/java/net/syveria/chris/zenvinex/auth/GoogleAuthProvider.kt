/*
 * Contract for interactive or silent Google sign-in, sign-out and availability checks.
 */
package net.syveria.chris.zenvinex.auth

interface GoogleAuthProvider {
    suspend fun signIn(): GoogleAuthResult
    suspend fun signOut()
    suspend fun silentSignIn(): GoogleAuthResult
    fun isAvailable(): Boolean
}
