/*
 * Builds a help slideshow of six pages about the app's interface and hands it to SlideShowScreen
 * with a localized title, the orange header colour and the caller's back callback. Two lists are
 * built in the same page order: one of page labels and one of page composables. Each page draws an
 * orange header box and then a light-orange box of text. The text is an AnnotatedString made of a
 * bold title and plain localized lines. All strings are resolved through stringResource during
 * composition, so the displayed text follows the resources of the current locale.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.interface_page_bots
import zenvinex.composeapp.generated.resources.interface_page_dice_colors
import zenvinex.composeapp.generated.resources.interface_page_duel_points
import zenvinex.composeapp.generated.resources.interface_page_friends
import zenvinex.composeapp.generated.resources.interface_page_navigation
import zenvinex.composeapp.generated.resources.interface_page_online_duel
import zenvinex.composeapp.generated.resources.interface_title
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
 * Opaque ARGB orange, shared by the slideshow header passed in InterfaceScreen and by every
 * InterfaceSectionHeader, so changing it recolours both together.
 */
private val OrangeSection = Color(0xFFFF9800)
/**
 * Opaque pale orange used only as the fill of InterfaceTextBox, which keeps the body text boxes
 * lighter than the section headers.
 */
private val OrangeBackground = Color(0xFFFFF3E0)

/** Pantalla principal con slideshow horizontal para "El Interface" */
@Composable
fun InterfaceScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Labels for the six pages, in the same order as the pages list below. Each page composable
    // reuses the same resource for its own header, so label and header stay in step. Adding,
    // removing or reordering a page means editing both lists and the matching page function.
    val pageNames = listOf(
        stringResource(Res.string.interface_page_duel_points),
        stringResource(Res.string.interface_page_navigation),
        stringResource(Res.string.interface_page_bots),
        stringResource(Res.string.interface_page_dice_colors),
        stringResource(Res.string.interface_page_online_duel),
        stringResource(Res.string.interface_page_friends)
    )
    // Each entry is a composable lambda rather than already composed content, so a page's strings
    // and boxes are only produced when that lambda is invoked. Index i here corresponds to index i
    // in pageNames.
    val pages = listOf<@Composable () -> Unit>(
        { InterfacePage1DuelPoints() },
        { InterfacePage2Navigation() },
        { InterfacePage3Bots() },
        { InterfacePage4DiceColors() },
        { InterfacePage5OnlineDuel() },
        { InterfacePage6Friends() }
    )
    // The modifier from the caller goes to the slideshow as a whole. The individual pages build
    // their own Modifier chains from scratch in the helpers.
    SlideShowScreen(
        title = stringResource(Res.string.interface_title),
        headerColor = OrangeSection,
        onBack = onBack,
        pageNames = pageNames,
        pages = pages,
        modifier = modifier
    )
}

// ─── Página 1: Duel points ──────────────────────────────────────────────────
@Composable
private fun InterfacePage1DuelPoints() {
    // Emits two sibling composables, this header and the text box, without a wrapping layout, so
    // how they are stacked depends on the layout that invokes the page lambda. The same pattern
    // holds for all six pages.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_duel_points))
    InterfaceTextBox {
        // The colour, 14sp size and 20sp line height are repeated on every page, so a change to
        // the body text style has to be made in all six Text calls.
        Text(
            text = buildAnnotatedString {
                // The bold span covers only the title and its trailing newline, and appends after
                // this block are unstyled. For example, with title "T" and lines "a" and "b", the
                // built text is "T\na\nb" and only "T\n" is bold.
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_duel_title))
                        this.append("\n")
                    },
                )
                this.append(stringResource(Res.string.rules_multi_duel_line1))
                this.append("\n")
                this.append(stringResource(Res.string.rules_multi_duel_line2))
                // A double newline leaves an empty line, setting line3 apart as its own paragraph,
                // whereas a single newline just starts the next line.
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_duel_line3))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}

// ─── Página 2: Navigation ──────────────────────────────────────────────────
@Composable
private fun InterfacePage2Navigation() {
    // Same structure as page 1: the header text matches the navigation entry in pageNames, and the
    // body is a bold nav title followed by three lines.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_navigation))
    InterfaceTextBox {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_nav_title))
                        this.append("\n")
                    },
                )
                // All three navigation lines are joined by single newlines, so they form one block
                // with no blank line between them.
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
}

// ─── Página 3: Bots interface ──────────────────────────────────────────────
@Composable
private fun InterfacePage3Bots() {
    // Header and body for the bot page. The body has the most lines of any page after the dice
    // colours page.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_bots))
    InterfaceTextBox {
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
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_bot_line7))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}

// ─── Página 4: Dice colors ───────────────────────────────────────────────
@Composable
private fun InterfacePage4DiceColors() {
    // The header uses interface_page_dice_colors, but the body strings come from the
    // rules_multi_interface_* resources. Editing this page's text means editing those resources.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_dice_colors))
    InterfaceTextBox {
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
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_interface_line12))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}

// ─── Página 5: Online duel ───────────────────────────────────────────────
@Composable
private fun InterfacePage5OnlineDuel() {
    // Header and body for the online duel page.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_online_duel))
    InterfaceTextBox {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_duel_online_title))
                        this.append("\n")
                    },
                )
                // Unlike the earlier pages, every line here is separated by a double newline, so
                // each of the four lines shows as its own paragraph.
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
}

// ─── Página 6: Friends ───────────────────────────────────────────────────
@Composable
private fun InterfacePage6Friends() {
    // Header and body for the friends page.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_friends))
    InterfaceTextBox {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    block = {
                        this.append(stringResource(Res.string.rules_multi_friends_title))
                        this.append("\n")
                    },
                )
                // As on the online duel page, all four friends lines are separated by blank lines,
                // giving four separate paragraphs under the bold title.
                this.append(stringResource(Res.string.rules_multi_friends_line1))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_friends_line2))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_friends_line3))
                this.append("\n\n")
                this.append(stringResource(Res.string.rules_multi_friends_line4))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────
@Composable
private fun InterfaceSectionHeader(title: String) {
    // Order matters in this chain. The first padding adds a 4dp vertical gap outside the coloured
    // area. The clip comes before the background so the fill gets 8dp rounded corners. The last
    // padding insets the title 12dp inside the fill. Moving the background before the clip would
    // draw square corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OrangeSection)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // White bold 20sp text on the orange fill. Center alignment of the Box centres the title
        // both across the full width and vertically.
        Text(
            text = title,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Wraps arbitrary page content in a rounded pale-orange panel. It differs from
 * InterfaceSectionHeader only in fill colour and in aligning its content to the top start instead
 * of centring it.
 */
@Composable
private fun InterfaceTextBox(content: @Composable () -> Unit) {
    // Same modifier order as the header, with the same outer 4dp gap, 8dp rounded clip and 12dp
    // inner inset, so headers and text boxes line up with matching widths and corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OrangeBackground)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The content is placed at TopStart inside the box. If it emits several children, they all
        // share that position, because a Box overlaps its children instead of stacking them.
        content()
    }
}
