/*
 * Keeps one desktop BillingManager per call site across recompositions.
 */
package net.syveria.chris.zenvinex.billing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberBillingManager(): BillingManager {
    return remember { BillingManager() }
}
