package net.syveria.chris.zenvinex

/**
 * Platform-specific information
 */
interface Platform {
    val name: String
}

/** The platform this program runs on (read once). */
val platform: Platform by lazy { getPlatform() }
