// Stand-in for Google sign-in on the desktop: no Google sign-in service is reachable from this build,
// so the provider reports itself unavailable (the sign-in screen hides its Google button) and every
// sign-in answers NotAvailable. E-mail sign-in is unaffected.
package net.syveria.chris.zenvinex.auth

class GoogleAuthProviderDesktop : GoogleAuthProvider {
    override suspend fun signIn(): GoogleAuthResult = GoogleAuthResult.NotAvailable
    override suspend fun signOut() {}
    override suspend fun silentSignIn(): GoogleAuthResult = GoogleAuthResult.NotAvailable
    override fun isAvailable(): Boolean = false
}
