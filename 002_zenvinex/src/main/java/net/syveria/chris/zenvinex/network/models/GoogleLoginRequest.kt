/*
 * Serializable one-field request body whose idToken string is its only encoded property.
 */
package net.syveria.chris.zenvinex.network.models

import kotlinx.serialization.Serializable

@Serializable
data class GoogleLoginRequest(val idToken: String)
