package net.syveria.chris.zenvinex

/**
 * Build info hardcodeado para Desktop/JVM.
 */
internal object BuildInfo {
    val versionName: String = "2.5.0-desktop"
    val versionCode: Int = 170
    /**
     * Values are fixed in code, not read from the build; the date is a yyyyMMdd string.
     */
    val buildDate: String = "20260823"
}
