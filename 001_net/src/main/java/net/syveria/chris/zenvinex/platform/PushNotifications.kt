package net.syveria.chris.zenvinex.platform

/**
 * Desktop: push notifications are not supported.
 */
object PushNotifications {
    /**
     * These are no-ops so shared code can call them without a platform check.
     */
    fun ensureTokenRegistered() {}
    fun resetTokenState() {}
}
