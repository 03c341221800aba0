/*
 * Exposes a fixed version name, an integer version code and a build-date string as read-only
 * properties of a singleton object.
 */
package net.syveria.chris.zenvinex

/**
 * Build constants.
 */
object BuildInfo {
    val versionName: String = "2.5.0-desktop"
    val versionCode: Int = 170
    val buildDate: String = "20260831"
}
