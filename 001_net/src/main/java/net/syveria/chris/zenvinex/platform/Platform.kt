package net.syveria.chris.zenvinex.platform

/**
 * JVM Desktop implementation of Platform.
 */
object Platform {
    val isAndroid: Boolean get() = false

    /**
     * This reads the JVM default, so after setAppLocale it returns that language, not the OS one.
     */
    fun getDefaultLanguage(): String = java.util.Locale.getDefault().language

    fun setAppLocale(language: String) {
        // Only the language is set; any region of the previous default is dropped.
        java.util.Locale.setDefault(java.util.Locale(language))
    }

    /** The JVM default at start, the OS language that "System" goes back to. */
    private val systemLocale: java.util.Locale = java.util.Locale.getDefault()

    fun resetAppLocale() {
        java.util.Locale.setDefault(systemLocale)
    }
}
