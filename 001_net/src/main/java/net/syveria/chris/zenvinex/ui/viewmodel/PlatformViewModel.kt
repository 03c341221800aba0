/*
 * Base ViewModel whose onCleared only defers to the parent.
 */
package net.syveria.chris.zenvinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

abstract class PlatformViewModel : ViewModel() {
    /**
     * The getter returns viewModelScope, so its coroutines end when this ViewModel is cleared.
     */
    val vmScope: CoroutineScope get() = viewModelScope

    override fun onCleared() {
        super.onCleared()
    }
}
