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
import androidx.compose.ui.text.font.FontWeight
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

/**
 * ARGB with a leading FF alpha, so the colour is fully opaque. It fills both the slideshow header
 * and every section header.
 */
private val OrangeSection = Color(0xFFFF9800)
/**
 * Opaque fill behind each text box, used only by InterfaceTextBox.
 */
private val OrangeBackground = Color(0xFFFFF3E0)

/** Pantalla principal con slideshow horizontal para "El Interface" */
@Composable
fun InterfaceScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Entry i names the page at index i in pages below, six each, in the same order; add, remove
    // or reorder both lists together.
    val pageNames = listOf(
        stringResource(Res.string.interface_page_duel_points),
        stringResource(Res.string.interface_page_navigation),
        stringResource(Res.string.interface_page_bots),
        stringResource(Res.string.interface_page_dice_colors),
        stringResource(Res.string.interface_page_online_duel),
        stringResource(Res.string.interface_page_friends)
    )
    // Each page is wrapped in a lambda, so its composable runs only when the lambda is invoked,
    // not while this list is built.
    val pages = listOf<@Composable () -> Unit>(
        { InterfacePage1DuelPoints() },
        { InterfacePage2Navigation() },
        { InterfacePage3Bots() },
        { InterfacePage4DiceColors() },
        { InterfacePage5OnlineDuel() },
        { InterfacePage6Friends() }
    )
    // The caller's modifier goes only to the slideshow. Every page helper builds its own Modifier.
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
    // Uses the same string resource as this page's entry in pageNames, so the header text always
    // matches the page name.
    InterfaceSectionHeader(stringResource(Res.string.interface_page_duel_points))
    InterfaceTextBox {
        TextSegment("E")
        AppIcon("home")
        TextSegment("L ")
        AppIcon("duel")
        TextSegment(" (This word is not used in English, so do a copy/past ^^) show the number of points in a match. ")
        TextSegment("This Board gameplay version does not support the counting of duel points for each player, ")
        AppIcon("home")
        TextSegment("L ")
        AppIcon("duel")
        TextSegment(" will only show the points won on this turn (in needing to win 3\u2022 10 points to win the duel).")
        Spacer6()
        TextSegment("The points information is the frame seeing around the dices. It explain how many Points the player are under wise and how many points are requiring to win the turn.")
        Spacer6()
        TextSegment("Under depart or hand of wise word's player can have 1, 2 or 3 points which each represented with their respective ")
        AppIcon("one_point")
        Spacer6()
        AppIcon("two_points")
        Spacer6()
        AppIcon("three_points")
        TextSegment(" icon.")
        Spacer6()
        AppIcon("turn_begin")
        TextSegment(" represent the phase when the player are under beggar phase.")
    }
}

// ─── Página 2: Navigation ──────────────────────────────────────────────────
@Composable
private fun InterfacePage2Navigation() {
    InterfaceSectionHeader(stringResource(Res.string.interface_page_navigation))
    InterfaceTextBox {
        TextSegment("Inside the boardgame and all it's content (or ")
        AppIcon("talvik")
        TextSegment(" Talvik's website), you can navigate in the app with this icons :")
        Spacer6()
        AppIcon("left")
        TextSegment("/")
        AppIcon("right")
        Spacer6()
        Spacer6()
        AppIcon("plus")
        TextSegment("/")
        AppIcon("subdivide")
        Spacer6()
        Spacer6()
        AppIcon("home")
        Spacer6()
        Spacer6()
        AppIcon("back")
        Spacer6()
        Spacer6()
        AppIcon("text")
    }
}

// ─── Página 3: Bots interface ──────────────────────────────────────────────
@Composable
private fun InterfacePage3Bots() {
    InterfaceSectionHeader(stringResource(Res.string.interface_page_bots))
    InterfaceTextBox {
        TextSegment("Host")
        Spacer6()
        TextSegment("player")
        Spacer6()
        TextSegment("A playable blue or")
        Spacer6()
        TextSegment("red is here")
        Spacer6()
        AppIcon("mark")
    }
}

// ─── Página 4: Dice colors ───────────────────────────────────────────────
@Composable
private fun InterfacePage4DiceColors() {
    InterfaceSectionHeader(stringResource(Res.string.interface_page_dice_colors))
    InterfaceTextBox {
        TextSegment("The red dice deploy in clockwise Order. The board Direction is Blue.")
        Spacer6()
        Dice("rouge")
        Spacer6()
        Dice("bleu")
        Spacer6()
        Dice("caesar")
        Spacer6()
        Dice("brillant")
    }
}

// ─── Página 5: Online duel ───────────────────────────────────────────────
@Composable
private fun InterfacePage5OnlineDuel() {
    InterfaceSectionHeader(stringResource(Res.string.interface_page_online_duel))
    InterfaceTextBox {
        TextSegment("games online against a Computer or another person online.")
        Spacer6()
        TextSegment("Only the host-Person can share the details required to begin a duel (")
        Spacer6()
        AppIcon("invit")
        TextSegment("). They share a code ")
        Spacer6()
        AppIcon("generate")
        TextSegment(" which will allow the other thief.")
        Spacer6()
        TextSegment("This <u>code is found on the ")
        AppIcon("bag")
        TextSegment("</u> sign in the main menu with the error Messages.")
    }
}

// ─── Página 6: Friends ───────────────────────────────────────────────────
@Composable
private fun InterfacePage6Friends() {
    InterfaceSectionHeader(stringResource(Res.string.interface_page_friends))
    InterfaceTextBox {
        TextSegment("You can find all of you/your")
        Spacer6()
        AppIcon("friend")
        TextSegment(" in the menu,")
        Spacer6()
        AppIcon("home")
        Spacer6()
        AppIcon("subscribe")
        Spacer6()
        TextSegment("It <u>manage all pending duel</u> too.")
        Spacer6()
        TextSegment("All of your request <u>received</u> and <u>send</u> Request are registered in this way. ")
        Spacer6()
        AppIcon("accept")
        TextSegment(" or ignore ")
        AppIcon("refuse")
        TextSegment(" this entre your new friend or to play a duel contract. If a player is offline. You will not see the name at ")
        AppIcon("round")
        TextSegment(".")
        Spacer6()
        AppIcon("round")
        TextSegment(" )")
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────
@Composable
private fun InterfaceSectionHeader(title: String) {
    // Modifier order matters: the first vertical padding leaves a 4dp gap outside the orange area,
    // clip rounds the background that follows, and the last padding insets the title 12dp inside
    // it. This starts from a fresh Modifier, so callers cannot change the header's layout.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OrangeSection)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // White bold 20sp text, drawn on the opaque OrangeSection fill.
        Text(
            text = title,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Takes any composable content and draws it in a full-width, rounded, padded box. The content
 * decides its own layout inside.
 */
@Composable
private fun InterfaceTextBox(content: @Composable () -> Unit) {
    // Same modifier chain as the section header, so text boxes line up with headers. Only the fill
    // colour and the top-start alignment differ.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OrangeBackground)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Content is drawn after the inner padding, so it sits 12dp inside the rounded orange
        // background.
        content()
    }
}
