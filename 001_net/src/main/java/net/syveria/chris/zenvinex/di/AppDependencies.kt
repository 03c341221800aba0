package net.syveria.chris.zenvinex.di

import kotlinx.coroutines.CoroutineScope

import net.syveria.chris.zenvinex.auth.AuthManager
import net.syveria.chris.zenvinex.auth.GoogleAuthProvider
import net.syveria.chris.zenvinex.network.ApiCacheManager
import net.syveria.chris.zenvinex.network.ApiClient
import net.syveria.chris.zenvinex.network.TokenManager
import net.syveria.chris.zenvinex.network.websocket.MatchmakingClient
import net.syveria.chris.zenvinex.playgames.PlayGamesManager

/**
 * ═══════════════════════════════════════════════════════════════════
 * APP DEPENDENCIES - Conteneur d'injection de dependances
 * ═══════════════════════════════════════════════════════════════════
 *
 * Singleton maison.
 * Centralise toutes les dependances de l'application :
 * - Clients reseau (ApiClient, MatchmakingClient)
 * - Authentification (AuthManager, TokenManager)
 * - Caches (ApiCacheManager)
 * - Plateforme (PlayGamesManager, GoogleAuthProvider)
 * - Scope coroutine application
 *
 * Initialisation :
 * ```kotlin
 * AppDependencies.initialize(googleAuthProvider)
 * ```
 *
 * Acces depuis n'importe ou dans le code :
 * ```kotlin
 * val deps = AppDependencies.get()
 * ```
 */
class AppDependencies(
    /** Gestionnaire de tokens */
    val tokenManager: TokenManager,

    /** Client HTTP pour les API */
    val apiClient: ApiClient,

    /** Gestionnaire d'authentification */
    val authManager: AuthManager,

    /** Gestionnaire de caches API */
    val apiCacheManager: ApiCacheManager,

    /** Client WebSocket pour le multijoueur et matchmaking */
    val matchmakingClient: MatchmakingClient
) {
    /** Scope coroutine global de l'application */
    val applicationScope: CoroutineScope = createApplicationScope()

    /**
     * Gestionnaire Google Play Games, null tant qu'il n'est pas fourni.
     */
    var playGamesManager: PlayGamesManager? = null

    /**
     * Fournisseur de configuration Google Sign-In, peut etre null.
     */
    var googleAuthProvider: GoogleAuthProvider? = null
        /**
         * Only code in this module can replace the provider; initialize does so on every call.
         */
        internal set

    companion object {
        /** Instance singleton private */
        private var instance: AppDependencies? = null

        /**
         * Initialise les dependances de l'application.
         * Si elles sont deja initialisees, seul le googleAuthProvider est mis a jour.
         *
         * @param googleAuthProvider fournisseur Google Sign-In (peut etre null)
         */
        fun initialize(googleAuthProvider: GoogleAuthProvider?): AppDependencies {
            // Si deja initialise, mettre a jour juste le googleAuthProvider
            instance?.let {
                // A second call only replaces the provider, even with null; the token manager,
                // clients and caches from the first call are kept.
                it.googleAuthProvider = googleAuthProvider
                return it
            }
            // The token manager is built first because ApiClient, AuthManager and
            // MatchmakingClient all take it, and AuthManager also needs the client and cache.
            val tokenManager = TokenManager()
            // ApiClient and MatchmakingClient receive the same TokenManager instance, seen through
            // TokenProvider.
            val apiClient = ApiClient(tokenManager)
            val apiCacheManager = ApiCacheManager()
            val authManager = AuthManager(apiClient, tokenManager, apiCacheManager)
            val matchmakingClient = MatchmakingClient(tokenManager)

            return AppDependencies(
                tokenManager = tokenManager,
                apiClient = apiClient,
                authManager = authManager,
                apiCacheManager = apiCacheManager,
                matchmakingClient = matchmakingClient
            ).also {
                // The provider is set before the instance is stored, so callers of get() see it
                // already filled in.
                it.googleAuthProvider = googleAuthProvider
                instance = it
            }
        }

        /**
         * Retourne l'instance des dependances.
         * Leve IllegalStateException si initialize() n'a pas ete appele.
         */
        fun get(): AppDependencies {
            // Use getOrNull where initialize may not have run yet.
            return instance ?: throw IllegalStateException(
                "AppDependencies not initialized"
            )
        }

        /**
         * Retourne l'instance ou null si non initialisee.
         */
        fun getOrNull(): AppDependencies? = instance
    }
}
