/*
 * Defines top-level composable lambdas, each of which renders one block of localized rules text
 * and can be passed wherever a no-argument composable is expected. Every text block builds an
 * AnnotatedString from string resources: a bold heading, then plain body text, and in two blocks a
 * bulleted list. All blocks share the same color, 14sp font size and 20sp line height. Two lambdas
 * only forward to EloPage1Ranking and EloPage2Tips. No state is shared, and strings are resolved
 * during composition, so the text follows the current resource locale.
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
import zenvinex.composeapp.generated.resources.elo_rules_bonus_allerretour
import zenvinex.composeapp.generated.resources.elo_rules_bonus_classic
import zenvinex.composeapp.generated.resources.elo_rules_bonus_detail
import zenvinex.composeapp.generated.resources.elo_rules_bonus_title
import zenvinex.composeapp.generated.resources.elo_rules_bonus_zenvinex
import zenvinex.composeapp.generated.resources.elo_rules_gain_allerretour
import zenvinex.composeapp.generated.resources.elo_rules_gain_classic
import zenvinex.composeapp.generated.resources.elo_rules_gain_detail
import zenvinex.composeapp.generated.resources.elo_rules_gain_title
import zenvinex.composeapp.generated.resources.elo_rules_gain_zenvinex
import zenvinex.composeapp.generated.resources.elo_rules_principle_detail
import zenvinex.composeapp.generated.resources.elo_rules_principle_text
import zenvinex.composeapp.generated.resources.elo_rules_principle_title
import zenvinex.composeapp.generated.resources.elo_rules_tips_columns_text
import zenvinex.composeapp.generated.resources.elo_rules_tips_columns_title
import zenvinex.composeapp.generated.resources.elo_rules_tips_duel_text
import zenvinex.composeapp.generated.resources.elo_rules_tips_duel_title
import zenvinex.composeapp.generated.resources.elo_rules_tips_general_text
import zenvinex.composeapp.generated.resources.elo_rules_tips_general_title

/**
 * Wrapping the page call in a value lets it be handed around as content; it takes no parameters.
 */
val lambdaPage1Ranking = @Composable {
    EloPage1Ranking()
}

val lambdaPage2Tips = @Composable {
    EloPage2Tips()
}

val lambdaPrincipleText = @Composable {
    // stringResource is itself composable, which works here because buildAnnotatedString runs its
    // builder inline inside this composable lambda.
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The newline is appended inside the bold span, so the heading ends its own
                    // line and the body text after it starts with normal weight.
                    append(stringResource(Res.string.elo_rules_principle_title))
                    append("\n")
                }
                append(stringResource(Res.string.elo_rules_principle_text))
                // The double newline leaves one blank line between the principle text and its
                // detail paragraph.
                append("\n\n")
                append(stringResource(Res.string.elo_rules_principle_detail))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Gain block layout: the bold title, a blank line, three bullet lines, a blank line, then the
 * detail paragraph.
 */
val lambdaGainText = @Composable {
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.elo_rules_gain_title))
                    append("\n\n")
                }
                append("• ")
                // Only the resource string sits inside the bold span, so the bullet marker "• "
                // before it keeps normal weight.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append(stringResource(Res.string.elo_rules_gain_zenvinex)) }
                append("\n")
                append("• ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append(stringResource(Res.string.elo_rules_gain_allerretour)) }
                append("\n")
                append("• ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append(stringResource(Res.string.elo_rules_gain_classic)) }
                // This double newline closes the list, so the detail paragraph is set apart by a
                // blank line instead of reading as a fourth bullet.
                append("\n\n")
                append(stringResource(Res.string.elo_rules_gain_detail))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Bonus block layout mirrors the gain block, but the bullet labels are appended without a bold
 * span, so each whole bullet line is plain text.
 */
val lambdaBonusText = @Composable {
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.elo_rules_bonus_title))
                    append("\n\n")
                }
                append("• ")
                append(stringResource(Res.string.elo_rules_bonus_zenvinex))
                append("\n")
                append("• ")
                append(stringResource(Res.string.elo_rules_bonus_allerretour))
                append("\n")
                append("• ")
                append(stringResource(Res.string.elo_rules_bonus_classic))
                append("\n\n")
                append(stringResource(Res.string.elo_rules_bonus_detail))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Tips general block: the heading is followed by a single newline only, so the tip text starts on
 * the very next line with no blank line between them.
 */
val lambdaTipsGeneral = @Composable {
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.elo_rules_tips_general_title))
                    append("\n")
                }
                append(stringResource(Res.string.elo_rules_tips_general_text))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Tips columns block: same heading-then-text shape as the general tip.
 */
val lambdaTipsColumns = @Composable {
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.elo_rules_tips_columns_title))
                    append("\n")
                }
                append(stringResource(Res.string.elo_rules_tips_columns_text))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Tips duel block: again a heading then text; the color and sizes are literals repeated in every
 * block, so restyling requires editing each lambda.
 */
val lambdaTipsDuel = @Composable {
    Text(
        text = buildAnnotatedString { withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.elo_rules_tips_duel_title))
                    append("\n")
                }
                append(stringResource(Res.string.elo_rules_tips_duel_text))
            },
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}
