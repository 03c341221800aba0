package net.syveria.chris.zenvinex.util

/**
 * The desktop target always reports a debug build, regardless of build settings.
 */
fun isDebugBuild(): Boolean = true

/**
 * Debug log of the desktop target: prints `[tag] message` in debug builds.
 */
object Log {
    fun d(tag: String, message: String) {
        if (isDebugBuild()) println("[$tag] $message")
    }

    inline fun d(tag: String, message: () -> String) {
        if (isDebugBuild()) println("[$tag] ${message()}")
    }
}
