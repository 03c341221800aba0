/*
 * Holds one product's id, display text, price string and ProductType.
 */
package net.syveria.chris.zenvinex.billing

data class ProductDetails(
    val productId: String,
    val title: String,
    val description: String,
    val price: String,
    val productType: ProductType
)
