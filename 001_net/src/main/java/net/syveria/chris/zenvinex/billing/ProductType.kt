/*
 * Product kinds that a ProductDetails can carry: SUBS or INAPP.
 */
package net.syveria.chris.zenvinex.billing

enum class ProductType {
    SUBS,
    INAPP
}
