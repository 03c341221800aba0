package net.syveria.chris.zenvinex.ui.screens

/**
 * Content type selector that returns no content type for every item.
 */
object FriendsItemsNullKey5 : (Any?) -> Void? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
