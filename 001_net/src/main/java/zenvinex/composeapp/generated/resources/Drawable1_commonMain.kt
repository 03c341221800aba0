/*
 * Declares each drawable as a lazily created DrawableResource, reachable as Res.drawable.<name>,
 * and provides a function that adds all of them to a caller's map under their bare names. Each
 * resource's id is "drawable:" plus the name, and its single item points at a PNG under the MD
 * prefix. The collector function reads every property, so calling it creates all fourteen
 * resources at once.
 */
@file:OptIn(InternalResourceApi::class)

package zenvinex.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is put in front of every item path. It matches the one that Res.readBytes and
 * Res.getUri add, so passing "drawable/de6_vert.png" to those helpers resolves to the same file
 * that this item names.
 */
private const val MD: String = "composeResources/zenvinex.composeapp.generated.resources/"

/**
 * The DrawableResource is constructed only on the first read of the property, and that same
 * instance is returned afterwards.
 */
@ResourceContentHash(91459027)
internal val Res.drawable.de6_vert: DrawableResource by lazy {
      // Example: MD plus "drawable/de6_vert.png" gives
      // "composeResources/zenvinex.composeapp.generated.resources/drawable/de6_vert.png". The
      // empty qualifier set leaves a single variant, so there is nothing to choose between.
      DrawableResource(
    id = "drawable:de6_vert",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/de6_vert.png", -1, -1),
    ),
  )
}

@ResourceContentHash(1056840704)
internal val Res.drawable.ic_apropos: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:ic_apropos",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_apropos.png", -1, -1),
    ),
  )
}

@ResourceContentHash(-1443814520)
internal val Res.drawable.ic_how_to_play: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:ic_how_to_play",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_how_to_play.png", -1, -1),
    ),
  )
}

@ResourceContentHash(168615429)
internal val Res.drawable.ic_probas: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:ic_probas",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_probas.png", -1, -1),
    ),
  )
}

@ResourceContentHash(1829017561)
internal val Res.drawable.ic_rules: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:ic_rules",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_rules.png", -1, -1),
    ),
  )
}

@ResourceContentHash(480140796)
internal val Res.drawable.lancer0: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:lancer0",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/lancer0.png", -1, -1),
    ),
  )
}

@ResourceContentHash(290348843)
internal val Res.drawable.lancer1: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:lancer1",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/lancer1.png", -1, -1),
    ),
  )
}

@ResourceContentHash(664770174)
internal val Res.drawable.lancer2: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:lancer2",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/lancer2.png", -1, -1),
    ),
  )
}

@ResourceContentHash(-1622373823)
internal val Res.drawable.lancer3: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:lancer3",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/lancer3.png", -1, -1),
    ),
  )
}

/**
 * As with the other drawables, the id suffix and the file stem match the Kotlin property name, and
 * that name is also the key the collector function below uses.
 */
@ResourceContentHash(869297660)
internal val Res.drawable.logo_activity_aller_retour: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:logo_activity_aller_retour",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/logo_activity_aller_retour.png", -1, -1),
    ),
  )
}

@ResourceContentHash(-2067787351)
internal val Res.drawable.logo_activity_classic: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:logo_activity_classic",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/logo_activity_classic.png", -1, -1),
    ),
  )
}

@ResourceContentHash(18878155)
internal val Res.drawable.logo_activity_zenvinex: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:logo_activity_zenvinex",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/logo_activity_zenvinex.png", -1, -1),
    ),
  )
}

@ResourceContentHash(-1911106690)
internal val Res.drawable.logo_zenvinex_main: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:logo_zenvinex_main",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/logo_zenvinex_main.png", -1, -1),
    ),
  )
}

@ResourceContentHash(-1846515599)
internal val Res.drawable.logo_zenvinex_solo: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:logo_zenvinex_solo",
    items = setOf(
    ResourceItem(setOf(), "${MD}drawable/logo_zenvinex_solo.png", -1, -1),
    ),
  )
}

/**
 * Puts every drawable of this set into the map, keyed by its name without the "drawable:" prefix,
 * and replaces any existing entry with the same key. Calling it twice leaves the map unchanged,
 * because each property returns the same instance.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable1Resources(map: MutableMap<String, DrawableResource>) {
  map.put("de6_vert", Res.drawable.de6_vert)
  map.put("ic_apropos", Res.drawable.ic_apropos)
  map.put("ic_how_to_play", Res.drawable.ic_how_to_play)
  map.put("ic_probas", Res.drawable.ic_probas)
  map.put("ic_rules", Res.drawable.ic_rules)
  map.put("lancer0", Res.drawable.lancer0)
  map.put("lancer1", Res.drawable.lancer1)
  map.put("lancer2", Res.drawable.lancer2)
  map.put("lancer3", Res.drawable.lancer3)
  map.put("logo_activity_aller_retour", Res.drawable.logo_activity_aller_retour)
  map.put("logo_activity_classic", Res.drawable.logo_activity_classic)
  map.put("logo_activity_zenvinex", Res.drawable.logo_activity_zenvinex)
  map.put("logo_zenvinex_main", Res.drawable.logo_zenvinex_main)
  // A drawable declared above but not put here would be absent from Res.allDrawableResources,
  // whose map is filled by this function.
  map.put("logo_zenvinex_solo", Res.drawable.logo_zenvinex_solo)
}
