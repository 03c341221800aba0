/*
 * State held by each Purchase: PENDING, PURCHASED or UNSPECIFIED.
 */
package net.syveria.chris.zenvinex.billing

enum class PurchaseState {
    PENDING,

    PURCHASED,

    UNSPECIFIED
}
