package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds a pending deep link until it is consumed.
 */
object DeepLinkBus {
    /**
     * Compose state; a later post overwrites any unconsumed earlier link.
     */
    var pending by mutableStateOf<DeepLinkParams?>(null)
        private set

    fun post(params: DeepLinkParams) { pending = params }
    fun consume() { pending = null }
}
