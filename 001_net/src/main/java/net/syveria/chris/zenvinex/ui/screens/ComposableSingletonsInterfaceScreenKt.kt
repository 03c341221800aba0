/*
 * Keeps twelve composable lambdas as fields of one object, each built once when the object is
 * first used and reusable wherever a `@Composable () -> Unit` is expected. Six of them only call
 * an InterfacePage function with no arguments and add nothing around it. The other six each render
 * one rules block as a single Text. Each block looks up a title and several lines with
 * stringResource during composition, makes the title bold, and joins the lines with single or
 * double newlines. All six blocks repeat the same color, font size and line height, so a style
 * change has to be made in each one.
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
import zenvinex.composeapp.generated.resources.rules_multi_bot_line1
import zenvinex.composeapp.generated.resources.rules_multi_bot_line2
import zenvinex.composeapp.generated.resources.rules_multi_bot_line3
import zenvinex.composeapp.generated.resources.rules_multi_bot_line4
import zenvinex.composeapp.generated.resources.rules_multi_bot_line5
import zenvinex.composeapp.generated.resources.rules_multi_bot_line6
import zenvinex.composeapp.generated.resources.rules_multi_bot_line7
import zenvinex.composeapp.generated.resources.rules_multi_bot_title
import zenvinex.composeapp.generated.resources.rules_multi_duel_line1
import zenvinex.composeapp.generated.resources.rules_multi_duel_line2
import zenvinex.composeapp.generated.resources.rules_multi_duel_line3
import zenvinex.composeapp.generated.resources.rules_multi_duel_online_line1
import zenvinex.composeapp.generated.resources.rules_multi_duel_online_line2
import zenvinex.composeapp.generated.resources.rules_multi_duel_online_line3
import zenvinex.composeapp.generated.resources.rules_multi_duel_online_line4
import zenvinex.composeapp.generated.resources.rules_multi_duel_online_title
import zenvinex.composeapp.generated.resources.rules_multi_duel_title
import zenvinex.composeapp.generated.resources.rules_multi_friends_line1
import zenvinex.composeapp.generated.resources.rules_multi_friends_line2
import zenvinex.composeapp.generated.resources.rules_multi_friends_line3
import zenvinex.composeapp.generated.resources.rules_multi_friends_line4
import zenvinex.composeapp.generated.resources.rules_multi_friends_title
import zenvinex.composeapp.generated.resources.rules_multi_interface_line1
import zenvinex.composeapp.generated.resources.rules_multi_interface_line10
import zenvinex.composeapp.generated.resources.rules_multi_interface_line11
import zenvinex.composeapp.generated.resources.rules_multi_interface_line12
import zenvinex.composeapp.generated.resources.rules_multi_interface_line2
import zenvinex.composeapp.generated.resources.rules_multi_interface_line3
import zenvinex.composeapp.generated.resources.rules_multi_interface_line4
import zenvinex.composeapp.generated.resources.rules_multi_interface_line5
import zenvinex.composeapp.generated.resources.rules_multi_interface_line6
import zenvinex.composeapp.generated.resources.rules_multi_interface_line7
import zenvinex.composeapp.generated.resources.rules_multi_interface_line8
import zenvinex.composeapp.generated.resources.rules_multi_interface_line9
import zenvinex.composeapp.generated.resources.rules_multi_interface_title
import zenvinex.composeapp.generated.resources.rules_multi_nav_line1
import zenvinex.composeapp.generated.resources.rules_multi_nav_line2
import zenvinex.composeapp.generated.resources.rules_multi_nav_line3
import zenvinex.composeapp.generated.resources.rules_multi_nav_title

/**
 * As a Kotlin object, this is initialized on first access, and every val below is assigned exactly
 * once, so repeated reads return the same lambda instance instead of a new one each time.
 */
object `ComposableSingletons$InterfaceScreenKt` {
    /**
     * Pure delegation: whatever layout, state or arguments the page needs must come from
     * InterfacePage1DuelPoints itself, because this wrapper passes nothing in.
     */
    internal val `lambda$856843828`: @Composable () -> Unit = @Composable {
        InterfacePage1DuelPoints()
    }

    internal val `lambda$1141979731`: @Composable () -> Unit = @Composable {
        InterfacePage2Navigation()
    }

    /**
     * Same delegation pattern as the lambdas above; renaming or re-signing InterfacePage3Bots
     * breaks this reference at compile time.
     */
    internal val `lambda$1427115634`: @Composable () -> Unit = @Composable {
        InterfacePage3Bots()
    }

    internal val `lambda$1712251537`: @Composable () -> Unit = @Composable {
        InterfacePage4DiceColors()
    }

    internal val `lambda$1997387440`: @Composable () -> Unit = @Composable {
        InterfacePage5OnlineDuel()
    }

    /**
     * The last of the six delegating lambdas, after which every field builds its own rules text
     * instead of calling a page function.
     */
    internal val `lambda$_2012443953`: @Composable () -> Unit = @Composable {
        InterfacePage6Friends()
    }

    internal val `lambda$_285140909`: @Composable () -> Unit = @Composable {
        // Color(0xFF333333) is ARGB: alpha 0xFF makes it fully opaque, and 0x33 for each of red,
        // green and blue makes it dark gray. lineHeight 20.sp against fontSize 14.sp leaves 6.sp
        // of extra vertical room on every line, including the blank lines made by "\n\n".
        Text(
            text = buildAnnotatedString {
                // withStyle bolds only what is appended inside its block, so the bold span covers
                // the title and its trailing newline, and everything appended after it falls back
                // to normal weight.
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_duel_title))
                        this.append("\n")
                    },
                )
                // buildAnnotatedString and withStyle are inline, so these stringResource calls run
                // directly in the composable lambda, as that composable function requires. For
                // example, this block produces "title\nline1\nline2\n\nline3", with only "title\n"
                // in bold.
                this.append(stringResource(Res.string.rules_multi_duel_line1))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_duel_line2))
                // The double newline leaves an empty line, which sets line3 apart from the first
                // two lines as its own paragraph.
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_duel_line3))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }

    /**
     * The navigation block has three body lines joined by single newlines, with no blank lines, so
     * it reads as one compact list under the bold title.
     */
    internal val `lambda$1962789433`: @Composable () -> Unit = @Composable {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_nav_title))
                        this.append("\n")
                    },
                )
                this.append(stringResource(Res.string.rules_multi_nav_line1))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_nav_line2))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_nav_line3))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }

    internal val `lambda$1821473440`: @Composable () -> Unit = @Composable {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_bot_title))
                        this.append("\n")
                    },
                )
                this.append(stringResource(Res.string.rules_multi_bot_line1))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_bot_line2))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_bot_line3))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_bot_line4))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_bot_line5))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_bot_line6))
                // This is the only double newline in the bot block; changing it to "\n" would join
                // line7 onto the list above it.
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_bot_line7))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }

    internal val `lambda$1933102900`: @Composable () -> Unit = @Composable {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_interface_title))
                        this.append("\n")
                    },
                )
                this.append(stringResource(Res.string.rules_multi_interface_line1))
                // The first group break, which sets line1 apart as an introduction to the list
                // that follows.
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_interface_line2))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line3))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line4))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line5))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line6))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_interface_line7))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line8))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line9))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line10))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_interface_line11))
                // The final group break, which sets line12 apart below the second list.
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_interface_line12))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }

    /**
     * In the online duel block, every one of the four body lines is separated from the next by a
     * blank line, so each reads as its own paragraph.
     */
    internal val `lambda$_1360520993`: @Composable () -> Unit = @Composable {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_duel_online_title))
                        this.append("\n")
                    },
                )
                // The title's newline comes from inside the bold span, so line1 starts directly
                // below the title with no blank line, while every later line is preceded by
                // "\n\n".
                this.append(stringResource(Res.string.rules_multi_duel_online_line1))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_duel_online_line2))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_duel_online_line3))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_duel_online_line4))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }

    /**
     * The friends block has the same layout as the online duel block: a bold title and four lines,
     * each separated by a blank line.
     */
    internal val `lambda$989014056`: @Composable () -> Unit = @Composable {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_friends_title))
                        this.append("\n")
                    },
                )
                this.append(stringResource(Res.string.rules_multi_friends_line1))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_friends_line2))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_friends_line3))
                this.append("\n\n")
                // Nothing follows the last line, so the text ends without a trailing newline and
                // adds no empty line below the block. The other five blocks end the same way.
                this.append(stringResource(Res.string.rules_multi_friends_line4))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}
