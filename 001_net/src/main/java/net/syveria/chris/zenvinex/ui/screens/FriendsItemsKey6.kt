package net.syveria.chris.zenvinex.ui.screens

/**
 * Resolves the key of the item at a given index of a lazy list `items` block.
 */
class FriendsItemsKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items; keys must be unique across items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
