/*
 * Declares one lazily built DrawableResource per image under the drawable folder of the
 * composeResources tree, plus a function that registers every one of them in a caller's map under
 * its bare name. Each property pairs an id of the form "drawable:<name>" with a single unqualified
 * ResourceItem whose path is MD followed by "drawable/<name>.<ext>". Nothing is built until a
 * property is first read. The collector reads all of them, so one call to it builds the whole set.
 * The file-wide opt-in lets these declarations use constructors and annotations that the library
 * marks as internal API without repeating the opt-in on each one.
 */
@file:OptIn(InternalResourceApi::class)

package zenvinex.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash

/**
 * Shared path prefix for every ResourceItem below. It ends with a slash, so appending
 * "drawable/de0.png" yields
 * "composeResources/zenvinex.composeapp.generated.resources/drawable/de0.png". Changing it moves
 * the lookup location of all 100 entries together.
 */
private const val MD: String = "composeResources/zenvinex.composeapp.generated.resources/"

/**
 * Extension property on Res.drawable, internal so only this module sees it. The delegate: use-site
 * target attaches ResourceContentHash to the lazy delegate rather than to the property itself.
 * Each entry carries its own integer there, and nothing in this file reads it. The lazy block runs
 * on first read and every later read returns the same DrawableResource. Kotlin's default lazy mode
 * synchronizes that first run, so concurrent first reads still produce one instance.
 */
@delegate:ResourceContentHash(-235391215)
internal val Res.drawable.bot1_animation: DrawableResource by lazy {
      // The id is the type prefix plus the name, "drawable:bot1_animation". The collector below
      // keys the same object by "bot1_animation", so the two strings differ by exactly the
      // "drawable:" prefix. The set holds one ResourceItem with an empty qualifier set, so this
      // resource has a single variant and every lookup resolves to the one file named in its path.
      DrawableResource(
  "drawable:bot1_animation",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot1_animation.png", -1, -1),
    )
)
}

/**
 * If the initializer throws, Kotlin's lazy does not cache the failure. The exception reaches the
 * reader, and the next read of Res.drawable.bot2_animation runs the block again.
 */
@delegate:ResourceContentHash(259022937)
internal val Res.drawable.bot2_animation: DrawableResource by lazy {
      // The path resolves to
      // composeResources/zenvinex.composeapp.generated.resources/drawable/bot2_animation.png. The
      // two trailing -1 arguments are the same in every ResourceItem in this file.
      DrawableResource(
  "drawable:bot2_animation",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot2_animation.png", -1, -1),
    )
)
}

/**
 * Each of the five numbered animation entries, bot1_animation through bot5_animation, has its own
 * delegate. Reading one of them initializes only that one.
 */
@delegate:ResourceContentHash(-267997069)
internal val Res.drawable.bot3_animation: DrawableResource by lazy {
      // Construction here only records strings: the id, the empty qualifier set and the path. The
      // image bytes are not read by this block.
      DrawableResource(
  "drawable:bot3_animation",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot3_animation.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-922590487)
internal val Res.drawable.bot4_animation: DrawableResource by lazy {
      DrawableResource(
  "drawable:bot4_animation",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot4_animation.png", -1, -1),
    )
)
}

/**
 * This is the last of the numbered animation entries. Like the other four, it points at a .png
 * file.
 */
@delegate:ResourceContentHash(1042753312)
internal val Res.drawable.bot5_animation: DrawableResource by lazy {
      DrawableResource(
  "drawable:bot5_animation",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot5_animation.png", -1, -1),
    )
)
}

/**
 * This is the first of five entries whose files are webp: bot_confirme, bot_debutant,
 * bot_difficile, bot_impossible and bot_normal. The format appears only in the path string, so
 * changing a file's format means editing that extension while the property name, id and map key
 * stay as they are.
 */
@delegate:ResourceContentHash(-156430087)
internal val Res.drawable.bot_confirme: DrawableResource by lazy {
      // The path ends in drawable/bot_confirme.webp, while the id "drawable:bot_confirme" carries
      // no extension. A mismatch between the path and the actual file name is not caught by
      // anything in this file.
      DrawableResource(
  "drawable:bot_confirme",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot_confirme.webp", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1772859047)
internal val Res.drawable.bot_debutant: DrawableResource by lazy {
      // The id "drawable:bot_debutant" and the collector key "bot_debutant" must stay in step if
      // the name is edited. Neither is derived from the property name.
      DrawableResource(
  "drawable:bot_debutant",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot_debutant.webp", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1304366969)
internal val Res.drawable.bot_difficile: DrawableResource by lazy {
      DrawableResource(
  "drawable:bot_difficile",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot_difficile.webp", -1, -1),
    )
)
}

/**
 * Resolves to drawable/bot_impossible.webp under the MD prefix, and is registered under
 * "bot_impossible".
 */
@delegate:ResourceContentHash(-420429394)
internal val Res.drawable.bot_impossible: DrawableResource by lazy {
      DrawableResource(
  "drawable:bot_impossible",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot_impossible.webp", -1, -1),
    )
)
}

/**
 * This is the last of the webp entries. After it, every remaining property uses .png.
 */
@delegate:ResourceContentHash(338335938)
internal val Res.drawable.bot_normal: DrawableResource by lazy {
      DrawableResource(
  "drawable:bot_normal",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/bot_normal.webp", -1, -1),
    )
)
}

/**
 * de0 opens the de-prefixed family. For each of de0 through de5 there is a bare name plus twelve
 * suffixed names, thirteen properties per digit. de6 has the bare name plus eleven suffixes, so
 * the family totals 90 properties. Together with the ten bot entries, that gives the 100 the
 * collector registers.
 */
@delegate:ResourceContentHash(-1405994752)
internal val Res.drawable.de0: DrawableResource by lazy {
      // The bare name resolves to drawable/de0.png. The suffixed names are separate files such as
      // de0_argent.png, not qualified variants of this resource, because each ResourceItem here
      // has an empty qualifier set.
      DrawableResource(
  "drawable:de0",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0.png", -1, -1),
    )
)
}

/**
 * Each suffixed name is an independent property with its own id, "drawable:de0_argent" here.
 * Choosing one from a name string at runtime goes through the map filled by the collector, under
 * the key "de0_argent".
 */
@delegate:ResourceContentHash(882352799)
internal val Res.drawable.de0_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_argent.png", -1, -1),
    )
)
}

/**
 * Suffixes follow the same alphabetical order for de0 through de5: argent, blanc, bleu, bronze,
 * gris, jaune, legende, noir, or, rouge, taupe, vert. The collector lists them in that order too.
 */
@delegate:ResourceContentHash(-532514952)
internal val Res.drawable.de0_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1950236275)
internal val Res.drawable.de0_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1483067985)
internal val Res.drawable.de0_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(313471471)
internal val Res.drawable.de0_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1276112823)
internal val Res.drawable.de0_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_jaune.png", -1, -1),
    )
)
}

/**
 * The path is drawable/de0_legende.png under MD. Like every de entry, it is a png.
 */
@delegate:ResourceContentHash(-858458090)
internal val Res.drawable.de0_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-401832397)
internal val Res.drawable.de0_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(78022191)
internal val Res.drawable.de0_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1923550923)
internal val Res.drawable.de0_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1950092765)
internal val Res.drawable.de0_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_taupe.png", -1, -1),
    )
)
}

/**
 * de0_vert closes the de0 group of thirteen. The next declaration starts the de1 group with the
 * same layout.
 */
@delegate:ResourceContentHash(582786925)
internal val Res.drawable.de0_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de0_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de0_vert.png", -1, -1),
    )
)
}

/**
 * de1 repeats the de0 layout with the digit changed in four places: the property name, the id
 * "drawable:de1", the path "drawable/de1.png" and the collector key "de1". Editing one without the
 * others leaves them pointing at different names.
 */
@delegate:ResourceContentHash(-2045190891)
internal val Res.drawable.de1: DrawableResource by lazy {
      // Resolves to composeResources/zenvinex.composeapp.generated.resources/drawable/de1.png.
      DrawableResource(
  "drawable:de1",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(793909537)
internal val Res.drawable.de1_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1271864812)
internal val Res.drawable.de1_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(39806941)
internal val Res.drawable.de1_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1336498792)
internal val Res.drawable.de1_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-838934345)
internal val Res.drawable.de1_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1436724872)
internal val Res.drawable.de1_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_jaune.png", -1, -1),
    )
)
}

/**
 * For this entry the id is "drawable:de1_legende", the file is de1_legende.png and the map key is
 * "de1_legende".
 */
@delegate:ResourceContentHash(-1571816395)
internal val Res.drawable.de1_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1973522381)
internal val Res.drawable.de1_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-555908957)
internal val Res.drawable.de1_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-2056610971)
internal val Res.drawable.de1_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(866215507)
internal val Res.drawable.de1_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_taupe.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-423497604)
internal val Res.drawable.de1_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de1_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de1_vert.png", -1, -1),
    )
)
}

/**
 * This is the bare entry of the de2 group. It is built lazily and independently of de0, de1 and
 * the other groups.
 */
@delegate:ResourceContentHash(2126976029)
internal val Res.drawable.de2: DrawableResource by lazy {
      // Resolves to drawable/de2.png under MD.
      DrawableResource(
  "drawable:de2",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1763481736)
internal val Res.drawable.de2_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(89113276)
internal val Res.drawable.de2_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-709698546)
internal val Res.drawable.de2_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-2022321745)
internal val Res.drawable.de2_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-2092371653)
internal val Res.drawable.de2_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1569394739)
internal val Res.drawable.de2_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_jaune.png", -1, -1),
    )
)
}

/**
 * For this entry the id is "drawable:de2_legende", the path ends in drawable/de2_legende.png, and
 * the collector registers it as "de2_legende".
 */
@delegate:ResourceContentHash(-1470025042)
internal val Res.drawable.de2_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-939526887)
internal val Res.drawable.de2_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1656826169)
internal val Res.drawable.de2_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-669063651)
internal val Res.drawable.de2_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(425512987)
internal val Res.drawable.de2_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_taupe.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(740473088)
internal val Res.drawable.de2_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de2_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de2_vert.png", -1, -1),
    )
)
}

/**
 * This is the bare entry of the de3 group, registered as "de3".
 */
@delegate:ResourceContentHash(-141538759)
internal val Res.drawable.de3: DrawableResource by lazy {
      // Resolves to drawable/de3.png. The single unqualified item means no locale, theme or
      // density selection applies.
      DrawableResource(
  "drawable:de3",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1998013728)
internal val Res.drawable.de3_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(576911849)
internal val Res.drawable.de3_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(805402597)
internal val Res.drawable.de3_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1707836213)
internal val Res.drawable.de3_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(2072256816)
internal val Res.drawable.de3_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-659197866)
internal val Res.drawable.de3_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_jaune.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1302192507)
internal val Res.drawable.de3_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1962408111)
internal val Res.drawable.de3_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-711188681)
internal val Res.drawable.de3_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-897971623)
internal val Res.drawable.de3_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1892357651)
internal val Res.drawable.de3_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_taupe.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(405210015)
internal val Res.drawable.de3_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de3_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de3_vert.png", -1, -1),
    )
)
}

/**
 * This is the bare entry of the de4 group, registered as "de4".
 */
@delegate:ResourceContentHash(-534203660)
internal val Res.drawable.de4: DrawableResource by lazy {
      // Resolves to drawable/de4.png under MD.
      DrawableResource(
  "drawable:de4",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-845001840)
internal val Res.drawable.de4_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(6985992)
internal val Res.drawable.de4_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1007166516)
internal val Res.drawable.de4_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(2027168224)
internal val Res.drawable.de4_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-291986692)
internal val Res.drawable.de4_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-27646468)
internal val Res.drawable.de4_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_jaune.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1171027171)
internal val Res.drawable.de4_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1754211247)
internal val Res.drawable.de4_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-526057712)
internal val Res.drawable.de4_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-743615325)
internal val Res.drawable.de4_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-79002268)
internal val Res.drawable.de4_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_taupe.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1094921303)
internal val Res.drawable.de4_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de4_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de4_vert.png", -1, -1),
    )
)
}

/**
 * This is the bare entry of the de5 group, registered as "de5".
 */
@delegate:ResourceContentHash(-2004205521)
internal val Res.drawable.de5: DrawableResource by lazy {
      // Resolves to drawable/de5.png under MD.
      DrawableResource(
  "drawable:de5",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1158767875)
internal val Res.drawable.de5_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1925824314)
internal val Res.drawable.de5_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-48156373)
internal val Res.drawable.de5_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1588372279)
internal val Res.drawable.de5_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1182598361)
internal val Res.drawable.de5_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(441152091)
internal val Res.drawable.de5_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_jaune.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-706180947)
internal val Res.drawable.de5_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(133318311)
internal val Res.drawable.de5_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1363895792)
internal val Res.drawable.de5_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1754809112)
internal val Res.drawable.de5_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_rouge.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1842658037)
internal val Res.drawable.de5_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_taupe.png", -1, -1),
    )
)
}

/**
 * de5_vert closes the last thirteen-entry group.
 */
@delegate:ResourceContentHash(1919640611)
internal val Res.drawable.de5_vert: DrawableResource by lazy {
      DrawableResource(
  "drawable:de5_vert",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de5_vert.png", -1, -1),
    )
)
}

/**
 * This is the bare entry of the de6 group. Its suffixes run from argent to taupe in the same order
 * as the other groups, and the group ends at de6_taupe.
 */
@delegate:ResourceContentHash(947765540)
internal val Res.drawable.de6: DrawableResource by lazy {
      // Resolves to drawable/de6.png under MD.
      DrawableResource(
  "drawable:de6",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(912402945)
internal val Res.drawable.de6_argent: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_argent",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_argent.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(792873146)
internal val Res.drawable.de6_blanc: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_blanc",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_blanc.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-429238386)
internal val Res.drawable.de6_bleu: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_bleu",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_bleu.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(367680387)
internal val Res.drawable.de6_bronze: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_bronze",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_bronze.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-350385248)
internal val Res.drawable.de6_gris: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_gris",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_gris.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-705631670)
internal val Res.drawable.de6_jaune: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_jaune",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_jaune.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1762715146)
internal val Res.drawable.de6_legende: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_legende",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_legende.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(2062787373)
internal val Res.drawable.de6_noir: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_noir",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_noir.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(-1227949973)
internal val Res.drawable.de6_or: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_or",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_or.png", -1, -1),
    )
)
}

@delegate:ResourceContentHash(1372938783)
internal val Res.drawable.de6_rouge: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_rouge",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_rouge.png", -1, -1),
    )
)
}

/**
 * This is the last property declared. Its path ends in drawable/de6_taupe.png, and the collector's
 * final put registers it as "de6_taupe".
 */
@delegate:ResourceContentHash(-1644884423)
internal val Res.drawable.de6_taupe: DrawableResource by lazy {
      DrawableResource(
  "drawable:de6_taupe",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/de6_taupe.png", -1, -1),
    )
)
}

/**
 * Fills the caller's map with all 100 entries, each keyed by its bare name. Every map.put reads a
 * property, which runs that property's lazy initializer if it has not run yet, so after one call
 * every DrawableResource here exists. The map is neither cleared nor returned: keys the caller
 * already had that match a name here are replaced, and other keys stay. No key repeats within this
 * function. With a LinkedHashMap, iteration follows this put order; with a HashMap, it does not.
 * The annotation means callers must opt in to InternalResourceApi themselves.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Key "bot1_animation" maps to the object whose id is "drawable:bot1_animation". Every key in
  // this function is its entry's id with the "drawable:" prefix removed.
  map.put("bot1_animation", Res.drawable.bot1_animation)
  map.put("bot2_animation", Res.drawable.bot2_animation)
  map.put("bot3_animation", Res.drawable.bot3_animation)
  map.put("bot4_animation", Res.drawable.bot4_animation)
  map.put("bot5_animation", Res.drawable.bot5_animation)
  // The webp-backed entries are registered the same way as the png ones. The key gives no hint of
  // the file format.
  map.put("bot_confirme", Res.drawable.bot_confirme)
  map.put("bot_debutant", Res.drawable.bot_debutant)
  map.put("bot_difficile", Res.drawable.bot_difficile)
  map.put("bot_impossible", Res.drawable.bot_impossible)
  map.put("bot_normal", Res.drawable.bot_normal)
  // The de groups start here, in the same order as the declarations above: the bare name first,
  // then the twelve suffixes.
  map.put("de0", Res.drawable.de0)
  map.put("de0_argent", Res.drawable.de0_argent)
  map.put("de0_blanc", Res.drawable.de0_blanc)
  map.put("de0_bleu", Res.drawable.de0_bleu)
  map.put("de0_bronze", Res.drawable.de0_bronze)
  map.put("de0_gris", Res.drawable.de0_gris)
  map.put("de0_jaune", Res.drawable.de0_jaune)
  map.put("de0_legende", Res.drawable.de0_legende)
  map.put("de0_noir", Res.drawable.de0_noir)
  map.put("de0_or", Res.drawable.de0_or)
  map.put("de0_rouge", Res.drawable.de0_rouge)
  map.put("de0_taupe", Res.drawable.de0_taupe)
  map.put("de0_vert", Res.drawable.de0_vert)
  // The de1 block mirrors the de0 block, with thirteen puts from "de1" to "de1_vert".
  map.put("de1", Res.drawable.de1)
  map.put("de1_argent", Res.drawable.de1_argent)
  map.put("de1_blanc", Res.drawable.de1_blanc)
  map.put("de1_bleu", Res.drawable.de1_bleu)
  map.put("de1_bronze", Res.drawable.de1_bronze)
  map.put("de1_gris", Res.drawable.de1_gris)
  map.put("de1_jaune", Res.drawable.de1_jaune)
  map.put("de1_legende", Res.drawable.de1_legende)
  map.put("de1_noir", Res.drawable.de1_noir)
  map.put("de1_or", Res.drawable.de1_or)
  map.put("de1_rouge", Res.drawable.de1_rouge)
  map.put("de1_taupe", Res.drawable.de1_taupe)
  map.put("de1_vert", Res.drawable.de1_vert)
  // The de2 block has thirteen puts, from "de2" to "de2_vert".
  map.put("de2", Res.drawable.de2)
  map.put("de2_argent", Res.drawable.de2_argent)
  map.put("de2_blanc", Res.drawable.de2_blanc)
  map.put("de2_bleu", Res.drawable.de2_bleu)
  map.put("de2_bronze", Res.drawable.de2_bronze)
  map.put("de2_gris", Res.drawable.de2_gris)
  map.put("de2_jaune", Res.drawable.de2_jaune)
  map.put("de2_legende", Res.drawable.de2_legende)
  map.put("de2_noir", Res.drawable.de2_noir)
  map.put("de2_or", Res.drawable.de2_or)
  map.put("de2_rouge", Res.drawable.de2_rouge)
  map.put("de2_taupe", Res.drawable.de2_taupe)
  map.put("de2_vert", Res.drawable.de2_vert)
  // The de3 block has thirteen puts, from "de3" to "de3_vert".
  map.put("de3", Res.drawable.de3)
  map.put("de3_argent", Res.drawable.de3_argent)
  map.put("de3_blanc", Res.drawable.de3_blanc)
  map.put("de3_bleu", Res.drawable.de3_bleu)
  map.put("de3_bronze", Res.drawable.de3_bronze)
  map.put("de3_gris", Res.drawable.de3_gris)
  map.put("de3_jaune", Res.drawable.de3_jaune)
  map.put("de3_legende", Res.drawable.de3_legende)
  map.put("de3_noir", Res.drawable.de3_noir)
  map.put("de3_or", Res.drawable.de3_or)
  map.put("de3_rouge", Res.drawable.de3_rouge)
  map.put("de3_taupe", Res.drawable.de3_taupe)
  map.put("de3_vert", Res.drawable.de3_vert)
  // The de4 block has thirteen puts, from "de4" to "de4_vert".
  map.put("de4", Res.drawable.de4)
  map.put("de4_argent", Res.drawable.de4_argent)
  map.put("de4_blanc", Res.drawable.de4_blanc)
  map.put("de4_bleu", Res.drawable.de4_bleu)
  map.put("de4_bronze", Res.drawable.de4_bronze)
  map.put("de4_gris", Res.drawable.de4_gris)
  map.put("de4_jaune", Res.drawable.de4_jaune)
  map.put("de4_legende", Res.drawable.de4_legende)
  map.put("de4_noir", Res.drawable.de4_noir)
  map.put("de4_or", Res.drawable.de4_or)
  map.put("de4_rouge", Res.drawable.de4_rouge)
  map.put("de4_taupe", Res.drawable.de4_taupe)
  map.put("de4_vert", Res.drawable.de4_vert)
  // The de5 block has thirteen puts, from "de5" to "de5_vert".
  map.put("de5", Res.drawable.de5)
  map.put("de5_argent", Res.drawable.de5_argent)
  map.put("de5_blanc", Res.drawable.de5_blanc)
  map.put("de5_bleu", Res.drawable.de5_bleu)
  map.put("de5_bronze", Res.drawable.de5_bronze)
  map.put("de5_gris", Res.drawable.de5_gris)
  map.put("de5_jaune", Res.drawable.de5_jaune)
  map.put("de5_legende", Res.drawable.de5_legende)
  map.put("de5_noir", Res.drawable.de5_noir)
  map.put("de5_or", Res.drawable.de5_or)
  map.put("de5_rouge", Res.drawable.de5_rouge)
  map.put("de5_taupe", Res.drawable.de5_taupe)
  map.put("de5_vert", Res.drawable.de5_vert)
  // The de6 block has twelve puts, from "de6" to "de6_taupe", matching the twelve de6 properties
  // declared above.
  map.put("de6", Res.drawable.de6)
  map.put("de6_argent", Res.drawable.de6_argent)
  map.put("de6_blanc", Res.drawable.de6_blanc)
  map.put("de6_bleu", Res.drawable.de6_bleu)
  map.put("de6_bronze", Res.drawable.de6_bronze)
  map.put("de6_gris", Res.drawable.de6_gris)
  map.put("de6_jaune", Res.drawable.de6_jaune)
  map.put("de6_legende", Res.drawable.de6_legende)
  map.put("de6_noir", Res.drawable.de6_noir)
  map.put("de6_or", Res.drawable.de6_or)
  map.put("de6_rouge", Res.drawable.de6_rouge)
  // This is the final put. The function then returns Unit, and its only effect is the mutation of
  // the map it was given.
  map.put("de6_taupe", Res.drawable.de6_taupe)
}
