package net.syveria.chris.zenvinex.ui.screens

/**
 * Resolves the key of the item at a given index of a lazy list `items` block.
 */
class FriendsItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Keys must be unique across items, as lazy lists reject duplicates.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
