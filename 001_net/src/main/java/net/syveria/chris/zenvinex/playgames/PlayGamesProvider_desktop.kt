package net.syveria.chris.zenvinex.playgames

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Desktop stub — Play Games not available.
 */
@Composable
fun rememberPlayGamesManager(isSignedInState: MutableState<Boolean>): PlayGamesManager? = null
