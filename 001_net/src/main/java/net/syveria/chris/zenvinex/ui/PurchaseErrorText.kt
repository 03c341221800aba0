package net.syveria.chris.zenvinex.ui

import androidx.compose.runtime.Composable
import net.syveria.chris.zenvinex.billing.PurchaseErrorCode
import net.syveria.chris.zenvinex.billing.PurchaseResult
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.error_billing_unavailable
import zenvinex.composeapp.generated.resources.error_no_offer
import zenvinex.composeapp.generated.resources.error_product_unavailable
import zenvinex.composeapp.generated.resources.error_product_unknown
import zenvinex.composeapp.generated.resources.error_purchase_failed
import zenvinex.composeapp.generated.resources.error_unexpected

/**
 * Traduit un [PurchaseErrorCode] en message localisé.
 */
@Composable
fun PurchaseErrorCode.localized(): String = when (this) {
    // This when has no else branch, so adding a PurchaseErrorCode constant stops compilation until
    // it gets a string here.
    PurchaseErrorCode.BILLING_UNAVAILABLE ->
        stringResource(Res.string.error_billing_unavailable)
    PurchaseErrorCode.PRODUCT_UNKNOWN ->
        stringResource(Res.string.error_product_unknown)
    PurchaseErrorCode.PRODUCT_UNAVAILABLE ->
        stringResource(Res.string.error_product_unavailable)
    PurchaseErrorCode.NO_OFFER ->
        stringResource(Res.string.error_no_offer)
    PurchaseErrorCode.PURCHASE_FAILED ->
        stringResource(Res.string.error_purchase_failed)
}

/**
 * Résout le libellé client d'un [PurchaseResult.Error].
 *
 * Préfère le `code` (localisé) s'il est présent ; sinon retombe sur le `message` brut de
 * la plateforme, puis un message générique localisé.
 */
@Composable
fun PurchaseResult.Error.localized(): String =
    code?.localized() ?: message ?: stringResource(Res.string.error_unexpected)
