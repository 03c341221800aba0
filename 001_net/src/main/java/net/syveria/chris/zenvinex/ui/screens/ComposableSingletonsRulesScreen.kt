/*
 * Holds fixed composable lambdas for the rules screen: six each call one rules-page composable
 * with no arguments, and two build a rule text block from string resources. Each text block joins
 * a bold title line and plain body lines into one annotated string, drawn in dark gray at 14 sp
 * with a 20 sp line height. The lambdas keep no state.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.rules_announce_line1
import zenvinex.composeapp.generated.resources.rules_announce_line2
import zenvinex.composeapp.generated.resources.rules_announce_line3
import zenvinex.composeapp.generated.resources.rules_announce_line4
import zenvinex.composeapp.generated.resources.rules_announce_line5
import zenvinex.composeapp.generated.resources.rules_announce_title
import zenvinex.composeapp.generated.resources.rules_place_score_line1
import zenvinex.composeapp.generated.resources.rules_place_score_line2
import zenvinex.composeapp.generated.resources.rules_place_score_title

// Shared composable lambdas for the rules pages and the rule text blocks.
@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$RulesScreenKt` {

    /**
     * First of six page lambdas; each val holds one lambda instance that only forwards to its page
     * composable, so callers can pass the same instance wherever a page slot is needed.
     */
    internal val `lambda$1209545784`: @Composable () -> Unit = {
        RulesPage1HowToPlay()
    }

    internal val `lambda$903911255`: @Composable () -> Unit = {
        RulesPage2PlaceScore()
    }

    internal val `lambda$598276726`: @Composable () -> Unit = {
        RulesPage3Columns()
    }

    internal val `lambda$292642197`: @Composable () -> Unit = {
        RulesPage4Combinations()
    }

    internal val `lambda$-12992332`: @Composable () -> Unit = {
        RulesPage5GameModes()
    }

    internal val `lambda$-318626861`: @Composable () -> Unit = {
        RulesPage6LetsGo()
    }

    /**
     * The strings are resolved inside the composable lambda during composition, so the block shows
     * the resources for the current configuration.
     */
    internal val `lambda$-424656219`: @Composable () -> Unit = {
        Text(
            text = buildAnnotatedString {
                // The bold span covers the title and its trailing newline, so only the title line
                // is bold and the body lines after it keep normal weight.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.rules_place_score_title))
                    append("\n")
                }
                append(stringResource(Res.string.rules_place_score_line1))
                append("\n")
                // The last body line gets no "\n", so the text ends on the last line and not on an
                // empty one.
                append(stringResource(Res.string.rules_place_score_line2))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }

    /**
     * Same layout as the place-score block but with five body lines, giving six lines in all: the
     * bold title, then lines one to five.
     */
    internal val `lambda$1954203740`: @Composable () -> Unit = {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.rules_announce_title))
                    append("\n")
                }
                append(stringResource(Res.string.rules_announce_line1))
                append("\n")
                append(stringResource(Res.string.rules_announce_line2))
                append("\n")
                append(stringResource(Res.string.rules_announce_line3))
                append("\n")
                append(stringResource(Res.string.rules_announce_line4))
                append("\n")
                // As in the block above, the final line has no trailing newline.
                append(stringResource(Res.string.rules_announce_line5))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}
