/*
 * Declares a key function for friend entries that always yields null.
 */
package net.syveria.chris.zenvinex.ui.screens

import net.syveria.chris.zenvinex.network.models.FriendEntry

private fun FriendsScreenItemKey(item: FriendEntry) = null
