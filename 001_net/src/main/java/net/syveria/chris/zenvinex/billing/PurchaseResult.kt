/*
 * A purchase outcome is Success with a Purchase, Error with nullable message and code, or the
 * Canceled singleton.
 */
package net.syveria.chris.zenvinex.billing

sealed class PurchaseResult {
    data class Success(val purchase: Purchase) : PurchaseResult()
    data class Error(val message: String? = null, val code: PurchaseErrorCode? = null) : PurchaseResult()
    object Canceled : PurchaseResult()
}
