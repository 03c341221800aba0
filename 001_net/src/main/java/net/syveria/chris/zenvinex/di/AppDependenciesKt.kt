@file:JvmName("AppDependenciesKt")

package net.syveria.chris.zenvinex.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import net.syveria.chris.zenvinex.util.isDebugBuild

/**
 * Scope coroutine global de l'application.
 *
 * SupervisorJob permet aux coroutines enfants d'echouer sans annuler les autres.
 * @param onError callback appele lors d'une erreur non capturee.
 */
fun createApplicationScope(
    onError: (Throwable) -> Unit = { e ->
        if (isDebugBuild()) println("[AppScope] Tache de fond en echec: ${e.message}")
    }
): CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> onError(e) })
