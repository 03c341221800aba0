/*
 * Builds the platform name from the literal "Desktop" and the JVM's os.name system property.
 */
package net.syveria.chris.zenvinex

class DesktopPlatform : Platform {
    override val name: String = "Desktop (${System.getProperty("os.name")})"
}
