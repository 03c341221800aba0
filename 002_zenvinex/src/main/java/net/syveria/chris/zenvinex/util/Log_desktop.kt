package net.syveria.chris.zenvinex.util

/**
 * The desktop target always reports a debug build, regardless of build settings.
 */
actual val isDebugBuild: Boolean = true
