package net.syveria.chris.zenvinex

/**
 * Platform-specific information
 */
interface Platform {
    val name: String
}
