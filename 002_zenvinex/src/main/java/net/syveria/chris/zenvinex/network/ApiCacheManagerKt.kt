/*
 * Defines the list serializers used by the cache and a flow that emits a cached value first and
 * then a freshly fetched one.
 */
@file:JvmName("ApiCacheManagerKt")

package net.syveria.chris.zenvinex.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import net.syveria.chris.zenvinex.network.models.ApiResult
import net.syveria.chris.zenvinex.network.models.PlayerStats
import net.syveria.chris.zenvinex.network.models.ScoreLeaderboardEntry

internal val PlayerStatsListSerializer: KSerializer<List<PlayerStats>> = ListSerializer(PlayerStats.serializer())
internal val ScoreLeaderboardEntryListSerializer: KSerializer<List<ScoreLeaderboardEntry>> =
    ListSerializer(ScoreLeaderboardEntry.serializer())

fun <T> cachedThenFresh(
    cached: () -> T?,
    fetch: suspend () -> ApiResult<T>,
    save: (T) -> Unit
): Flow<T> = flow {
    // The flow is cold, so the cache is read again and fetch runs again on every collection.
    cached()?.let { emit(it) }
    // A Success result is saved before it is emitted. An Error emits nothing, so the collector
    // sees only the cached value, or nothing if the cache was empty.
    when (val result = fetch()) {
        is ApiResult.Success -> { save(result.data); emit(result.data) }
        is ApiResult.Error -> Unit
    }
}
