package net.syveria.chris.zenvinex

import net.syveria.chris.zenvinex.network.ApiConfig
import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Build settings read by ApiClient. The REST base URL is ApiConfig.BASE_URL, the same base the
 * WebSocket clients use; it is read at each request, after Main has set the environment.
 */
object BuildConfig {
    val YAMS_API_URL: String get() = ApiConfig.BASE_URL
    val DEBUG: Boolean get() = isDebugBuild()
}
