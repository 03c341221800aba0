package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.Composable

/**
 * No-op sur desktop.
 */
@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) = Unit
