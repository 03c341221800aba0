/*
 * Draws the premium purchase screen from a SubscriptionScreenState snapshot and reports every tap
 * through callbacks, holding no state of its own. SubscriptionScreen lays out a header, an
 * optional founder card, the comparison card, one button per product and a restore button, taking
 * card and label content from SubscriptionScreenParts, which in turn uses the colours here and
 * calls ComparisonRow. While loading or purchasing, the product and restore buttons are disabled.
 * A purchase outcome or server error shows as a dialog that stays until a dismiss callback changes
 * the state.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.syveria.chris.zenvinex.billing.BillingProducts
import net.syveria.chris.zenvinex.billing.PurchaseResult
import net.syveria.chris.zenvinex.ui.localized
import net.syveria.chris.zenvinex.ui.viewmodel.SubscriptionScreenState
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.home_subscription
import zenvinex.composeapp.generated.resources.subscription_plan_founder_lifetime
import zenvinex.composeapp.generated.resources.subscription_plan_founder_yearly
import zenvinex.composeapp.generated.resources.subscription_plan_lifetime
import zenvinex.composeapp.generated.resources.subscription_plan_monthly
import zenvinex.composeapp.generated.resources.subscription_plan_yearly

/** Colours named by the subscription screen's pieces (ComposableSingletonsSubscriptionScreen). */
internal val ColorPrimary = Color(0xFFFF5722)
/**
 * These are internal so SubscriptionScreenParts can reach them: ColorYellow tints the founder
 * title, ColorRed the close mark and TextSecondary the muted texts.
 */
internal val ColorYellow = Color(0xFFFFC107)
internal val ColorRed = Color(0xFFF44336)
internal val TextSecondary = Color(0xFF666666)

/** Every product on offer and its name. */
private val PRODUCTS: List<Pair<String, StringResource>> = listOf(
    BillingProducts.MONTHLY to Res.string.subscription_plan_monthly,
    BillingProducts.YEARLY to Res.string.subscription_plan_yearly,
    BillingProducts.FOUNDER_YEARLY to Res.string.subscription_plan_founder_yearly,
    BillingProducts.FOUNDER_LIFETIME to Res.string.subscription_plan_founder_lifetime,
    BillingProducts.LIFETIME to Res.string.subscription_plan_lifetime
)

/**
 * Premium offer: founder card, free-versus-premium table, one button per product with its store
 * price, restore purchases; the outcome of a purchase shows in a dialog.
 */
@Composable
fun SubscriptionScreen(
    state: SubscriptionScreenState,
    onProductClick: (productId: String) -> Unit,
    onRestoreClick: () -> Unit,
    onBackClick: () -> Unit,
    onDismissError: () -> Unit,
    onDismissSuccess: () -> Unit
) {
    // One flag covers both the initial load and a running purchase, so a second purchase or a
    // restore cannot start while either is in progress.
    val busy = state.isLoading || state.isPurchasing
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title's weight takes all width the close button leaves, which pushes the close
            // mark to the row's end.
            Text(stringResource(Res.string.home_subscription), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onBackClick, content = SubscriptionScreenParts.closeMark)
        }
        if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // The card shows when the player may still buy a founder plan or already holds a plan
        // whose name contains "founder"; a null details or subscription counts as false.
        if (state.details?.isFounderEligible == true || state.subscription?.subscription?.plan?.contains("founder") == true) {
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), content = SubscriptionScreenParts.founderCard)
        }
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), content = SubscriptionScreenParts.comparisonCard)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            // The order of PRODUCTS is the order of the buttons on screen.
            PRODUCTS.forEach { (productId, name) ->
                Button(onClick = { onProductClick(productId) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(name), modifier = Modifier.weight(1f))
                    // Until the store's product details arrive, or when a product is missing from
                    // them, the button shows a dash instead of a price.
                    Text(state.products[productId]?.price ?: "—")
                }
            }
        }
        // The restore button uses the same busy flag as the product buttons.
        TextButton(onClick = onRestoreClick, enabled = !busy, modifier = Modifier.align(Alignment.CenterHorizontally),
            content = SubscriptionScreenParts.restorePurchasesLabel)
    }

    // The success dialog stays up until onDismissSuccess leads to a new state without a Success
    // result.
    if (state.purchaseResult is PurchaseResult.Success) {
        AlertDialog(
            onDismissRequest = onDismissSuccess,
            confirmButton = { TextButton(onClick = onDismissSuccess, content = SubscriptionScreenParts.successOkLabel) },
            title = SubscriptionScreenParts.successTitle,
            text = SubscriptionScreenParts.successMessage
        )
    }
    // A refused purchase comes back as a PurchaseResult.Error; a failed server call as state.error.
    val purchaseError = state.purchaseResult as? PurchaseResult.Error
    // A server error takes precedence: when both are set, the dialog shows state.error and the
    // localized purchase error waits.
    val errorText = state.error ?: purchaseError?.localized()
    if (errorText != null) {
        // Dismissing clears the error through onDismissError and, only when a purchase error
        // exists, also clears the purchase result through onDismissSuccess. Otherwise the same
        // Error result would reopen the dialog on the next recomposition.
        val dismiss = { onDismissError(); if (purchaseError != null) onDismissSuccess() }
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = dismiss, content = SubscriptionScreenParts.errorOkLabel) },
            title = SubscriptionScreenParts.errorTitle,
            text = { Text(errorText, textAlign = TextAlign.Start) }
        )
    }
}

/** One line of the free-versus-premium table, in the header's 1.4 : 1 : 1 widths. */
@Composable
internal fun ComparisonRow(feature: String, freeValue: String, premiumValue: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The 1.4 and 1 weights must match the header's Spacer and column weights in
        // comparisonCard, or the values no longer sit under their Free and Premium headings.
        Text(feature, modifier = Modifier.weight(1.4f), fontSize = 13.sp)
        Text(freeValue, modifier = Modifier.weight(1f), fontSize = 13.sp, color = TextSecondary, textAlign = TextAlign.Center)
        Text(premiumValue, modifier = Modifier.weight(1f), fontSize = 13.sp, color = ColorPrimary, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}
