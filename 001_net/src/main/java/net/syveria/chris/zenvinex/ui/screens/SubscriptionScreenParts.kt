/*
 * Holds ready-made composable content lambdas for the subscription screen: short labels for dialog
 * titles, messages and buttons, a founder badge card body and a free-versus-premium comparison
 * table. Each lambda looks up its text with stringResource when it is composed, so the text
 * follows the current resource locale. The receiver type decides where a lambda can go: RowScope
 * lambdas fit row-scoped slots, ColumnScope lambdas fit column-scoped card content, and lambdas
 * with no receiver fit plain slots. The values keep no state, so callers can pass them in any
 * order and reuse them.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.error_title
import zenvinex.composeapp.generated.resources.freemium_bot_all_levels
import zenvinex.composeapp.generated.resources.freemium_bot_easy_only
import zenvinex.composeapp.generated.resources.freemium_bots
import zenvinex.composeapp.generated.resources.freemium_compare_title
import zenvinex.composeapp.generated.resources.freemium_duels
import zenvinex.composeapp.generated.resources.freemium_free_column
import zenvinex.composeapp.generated.resources.freemium_friends
import zenvinex.composeapp.generated.resources.freemium_no
import zenvinex.composeapp.generated.resources.freemium_no_ads
import zenvinex.composeapp.generated.resources.freemium_per_day
import zenvinex.composeapp.generated.resources.freemium_premium_column
import zenvinex.composeapp.generated.resources.freemium_solo
import zenvinex.composeapp.generated.resources.freemium_unlimited
import zenvinex.composeapp.generated.resources.freemium_yes
import zenvinex.composeapp.generated.resources.ok
import zenvinex.composeapp.generated.resources.subscription_founder_message
import zenvinex.composeapp.generated.resources.subscription_founder_title
import zenvinex.composeapp.generated.resources.subscription_restore_purchases
import zenvinex.composeapp.generated.resources.subscription_success_message
import zenvinex.composeapp.generated.resources.subscription_success_title

/**
 * Shared composable lambdas used by the subscription screen.
 */
internal object SubscriptionScreenParts {

  /**
   * The RowScope receiver lets this lambda fill a row-scoped content slot. It shows the same text
   * as errorOkLabel, but the two are separate values.
   */
  internal val successOkLabel: @Composable() RowScope.() -> Unit = {
    Text(stringResource(resource = Res.string.ok))
  }

  /**
   * A plain lambda with no receiver, so it can fill a slot that expects a zero-argument
   * composable.
   */
  internal val successTitle: @Composable() () -> Unit = {
    Text(stringResource(resource = Res.string.subscription_success_title))
  }

  /**
   * Shows the body text that goes with successTitle.
   */
  internal val successMessage: @Composable() () -> Unit = {
    Text(stringResource(resource = Res.string.subscription_success_message))
  }

  /**
   * This is a separate value from successOkLabel even though both show the same resource.
   */
  internal val errorOkLabel: @Composable() RowScope.() -> Unit = {
    Text(stringResource(resource = Res.string.ok))
  }

  /**
   * Only a title is defined here for the error case, and no message lambda goes with it.
   */
  internal val errorTitle: @Composable() () -> Unit = {
    Text(stringResource(resource = Res.string.error_title))
  }

  /**
   * RowScope receiver, like the OK labels, so it fits the same row-scoped slot type.
   */
  internal val restorePurchasesLabel: @Composable() RowScope.() -> Unit = {
    Text(stringResource(resource = Res.string.subscription_restore_purchases))
  }

  // Founder badge card content
  internal val founderCard: @Composable() ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {
      // Centers the star and the two-line text block on each other vertically.
      Row(
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The end padding keeps a 12 dp gap between the emoji and the text column.
        Text(text = "⭐", fontSize = 24.sp, modifier = Modifier.padding(end = 12.dp))
        // Stacks the title above the message, to the right of the star.
        Column {
          // Set larger and bold so it stands above the 14 sp message beneath it.
          Text(
            text = stringResource(resource = Res.string.subscription_founder_title),
            color = ColorYellow,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
          )
          Text(
            text = stringResource(resource = Res.string.subscription_founder_message),
            fontSize = 14.sp,
            color = TextSecondary
          )
        }
      }
    }
  }

  // Free vs. premium comparison table card content
  internal val comparisonCard: @Composable() ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {
      // The bottom padding separates the table title from the header row.
      Text(
        text = stringResource(resource = Res.string.freemium_compare_title),
        modifier = Modifier.padding(bottom = 12.dp),
        color = ColorPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
      )

      // Header row
      Row(
        modifier = Modifier.fillMaxWidth()
      ) {
        // An empty cell above the feature-name column. Widths are 1.4, 1 and 1, out of a total of
        // 3.4, so this cell takes about 41 percent of the row and each value column takes about 29
        // percent. The headers line up with the rows only if ComparisonRow splits its width with
        // the same weights.
        Spacer(modifier = Modifier.weight(1.4f))
        // Centered so the header sits over the middle of its value column.
        Text(
          text = stringResource(resource = Res.string.freemium_free_column),
          modifier = Modifier.weight(1f),
          fontWeight = FontWeight.Bold,
          fontSize = 13.sp,
          textAlign = TextAlign.Center
        )
        // Styled like the free header, but in ColorPrimary so the premium column stands out.
        Text(
          text = stringResource(resource = Res.string.freemium_premium_column),
          modifier = Modifier.weight(1f),
          color = ColorPrimary,
          fontWeight = FontWeight.Bold,
          fontSize = 13.sp,
          textAlign = TextAlign.Center
        )
      }

      // Separates the headers from the feature rows below.
      HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp)
      )

      // Both columns read the same resource, so the two cells show the same text.
      ComparisonRow(
        feature = stringResource(resource = Res.string.freemium_solo),
        freeValue = stringResource(resource = Res.string.freemium_unlimited),
        premiumValue = stringResource(resource = Res.string.freemium_unlimited)
      )
      // The 3 is passed as a format argument to the per-day resource for the free column.
      ComparisonRow(
        feature = stringResource(resource = Res.string.freemium_duels),
        freeValue = stringResource(Res.string.freemium_per_day, 3),
        premiumValue = stringResource(resource = Res.string.freemium_unlimited)
      )
      // The free and premium cells come from two different resources.
      ComparisonRow(
        feature = stringResource(resource = Res.string.freemium_bots),
        freeValue = stringResource(resource = Res.string.freemium_bot_easy_only),
        premiumValue = stringResource(resource = Res.string.freemium_bot_all_levels)
      )
      // The resources for no and yes fill the two cells.
      ComparisonRow(
        feature = stringResource(resource = Res.string.freemium_friends),
        freeValue = stringResource(resource = Res.string.freemium_no),
        premiumValue = stringResource(resource = Res.string.freemium_yes)
      )
      // These are literal strings, not resources, so they look the same in every locale.
      ComparisonRow(
        feature = stringResource(resource = Res.string.freemium_no_ads),
        freeValue = "---",
        premiumValue = "---"
      )
    }
  }

  /**
   * A fixed glyph with no string resource, so it is not translated.
   */
  internal val closeMark: @Composable() RowScope.() -> Unit = {
    Text("✕", color = ColorRed)
  }

}
