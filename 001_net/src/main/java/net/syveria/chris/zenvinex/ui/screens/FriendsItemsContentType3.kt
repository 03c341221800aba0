package net.syveria.chris.zenvinex.ui.screens

/**
 * Resolves the content type of the item at a given index of a lazy list `items` block.
 */
class FriendsItemsContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
