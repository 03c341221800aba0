/*
 * Builds one name-keyed map per resource kind, on first use, and exposes each map through a
 * read-only extension property on Res. The drawable and string maps are filled by running their
 * collector functions in turn against one shared mutable map. The string-array, plural and font
 * maps are given no entries, so they stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package zenvinex.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

// Actual map collectors
private val allDrawableResourcesMap: Map<String, DrawableResource> by lazy {
    // The collectors run in this order on the same map, so if two of them add the same key, the
    // later put wins. The lazy block runs only once, and every later read returns the cached map.
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    _collectCommonMainDrawable1Resources(map)
    map
}

private val allStringResourcesMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    _collectCommonMainString1Resources(map)
    _collectCommonMainString2Resources(map)
    _collectCommonMainString3Resources(map)
    _collectCommonMainString4Resources(map)
    _collectCommonMainString5Resources(map)
    map
}

private val allStringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

private val allPluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

private val allFontResourcesMap: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    map
}

/**
 * Each property just returns its backing lazy value, so the first read of any of them triggers
 * that map's one-time build.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesMap

internal val Res.allStringResources: Map<String,
    StringResource>
    get() = allStringResourcesMap

internal val Res.allStringArrayResources: Map<String,
    StringArrayResource>
    get() = allStringArrayResourcesMap

internal val Res.allPluralStringResources: Map<String,
    PluralStringResource>
    get() = allPluralStringResourcesMap

internal val Res.allFontResources: Map<String,
    FontResource>
    get() = allFontResourcesMap
