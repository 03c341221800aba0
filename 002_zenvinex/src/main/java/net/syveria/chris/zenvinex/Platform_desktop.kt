/*
 * Supplies the desktop Platform; each call creates a new DesktopPlatform instance.
 */
package net.syveria.chris.zenvinex

fun getPlatform(): Platform = DesktopPlatform()
