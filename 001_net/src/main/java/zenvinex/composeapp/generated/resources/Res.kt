/*
 * Provides the resource root object. Its byte and URI helpers put the package's resource folder in
 * front of the given path, and its nested objects serve as receivers for the per-kind extension
 * properties.
 */
package zenvinex.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {

  /**
   * Paths are relative to the package folder. For example, readBytes("drawable/lancer0.png") reads
   * composeResources/zenvinex.composeapp.generated.resources/drawable/lancer0.png.
   */
  @OptIn(ExperimentalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/zenvinex.composeapp.generated.resources/${path}")

  /**
   * Applies the same prefixing as readBytes, but it does not suspend and returns the URI string
   * for the file.
   */
  fun getUri(path: String): String = getResourceUri("composeResources/zenvinex.composeapp.generated.resources/${path}")

  internal object drawable
  internal object string
  internal object array
  internal object plurals
  internal object font
}
