/*
 * Builds the quickstart rules screen as a six-page slideshow: RulesScreen resolves the six page
 * names from string resources and hands them, along with one composable lambda per page, to
 * SlideShowScreen. Each page function emits a section header followed by rows built from a few
 * shared private composables: a section header, a text box, and row layouts that put an icon or
 * colour bullet beside a bold title and a description. All visible text comes from generated
 * string resources, so the page functions only choose which resources, icons and colours go
 * together. The page functions have no layout container of their own, so how their children stack
 * depends on whatever container calls the page lambda.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.de1
import zenvinex.composeapp.generated.resources.de3
import zenvinex.composeapp.generated.resources.de4
import zenvinex.composeapp.generated.resources.de5
import zenvinex.composeapp.generated.resources.de6
import zenvinex.composeapp.generated.resources.lancer0
import zenvinex.composeapp.generated.resources.lancer1
import zenvinex.composeapp.generated.resources.lancer2
import zenvinex.composeapp.generated.resources.lancer3
import zenvinex.composeapp.generated.resources.logo_activity_aller_retour
import zenvinex.composeapp.generated.resources.logo_activity_classic
import zenvinex.composeapp.generated.resources.logo_activity_zenvinex
import zenvinex.composeapp.generated.resources.quickstart_cta_text
import zenvinex.composeapp.generated.resources.quickstart_cta_title
import zenvinex.composeapp.generated.resources.quickstart_page_columns
import zenvinex.composeapp.generated.resources.quickstart_page_combos
import zenvinex.composeapp.generated.resources.quickstart_page_go
import zenvinex.composeapp.generated.resources.quickstart_page_modes
import zenvinex.composeapp.generated.resources.quickstart_page_play
import zenvinex.composeapp.generated.resources.quickstart_page_score
import zenvinex.composeapp.generated.resources.quickstart_title
import zenvinex.composeapp.generated.resources.rules_announce_line1
import zenvinex.composeapp.generated.resources.rules_announce_line2
import zenvinex.composeapp.generated.resources.rules_announce_line3
import zenvinex.composeapp.generated.resources.rules_announce_line4
import zenvinex.composeapp.generated.resources.rules_announce_line5
import zenvinex.composeapp.generated.resources.rules_announce_title
import zenvinex.composeapp.generated.resources.rules_brelan_text
import zenvinex.composeapp.generated.resources.rules_brelan_title
import zenvinex.composeapp.generated.resources.rules_carre_text
import zenvinex.composeapp.generated.resources.rules_carre_title
import zenvinex.composeapp.generated.resources.rules_col_ann_text
import zenvinex.composeapp.generated.resources.rules_col_ann_title
import zenvinex.composeapp.generated.resources.rules_col_desc_text
import zenvinex.composeapp.generated.resources.rules_col_desc_title
import zenvinex.composeapp.generated.resources.rules_col_libre_text
import zenvinex.composeapp.generated.resources.rules_col_libre_title
import zenvinex.composeapp.generated.resources.rules_col_mont_text
import zenvinex.composeapp.generated.resources.rules_col_mont_title
import zenvinex.composeapp.generated.resources.rules_col_sec_text
import zenvinex.composeapp.generated.resources.rules_col_sec_title
import zenvinex.composeapp.generated.resources.rules_end_turn_text
import zenvinex.composeapp.generated.resources.rules_end_turn_title
import zenvinex.composeapp.generated.resources.rules_first_roll_text
import zenvinex.composeapp.generated.resources.rules_first_roll_title
import zenvinex.composeapp.generated.resources.rules_full_text
import zenvinex.composeapp.generated.resources.rules_full_title
import zenvinex.composeapp.generated.resources.rules_intro
import zenvinex.composeapp.generated.resources.rules_keep_roll_text
import zenvinex.composeapp.generated.resources.rules_keep_roll_title
import zenvinex.composeapp.generated.resources.rules_mode_allerretour_text
import zenvinex.composeapp.generated.resources.rules_mode_allerretour_title
import zenvinex.composeapp.generated.resources.rules_mode_classic_text
import zenvinex.composeapp.generated.resources.rules_mode_classic_title
import zenvinex.composeapp.generated.resources.rules_mode_zenvinex_text
import zenvinex.composeapp.generated.resources.rules_mode_zenvinex_title
import zenvinex.composeapp.generated.resources.rules_moins8_text
import zenvinex.composeapp.generated.resources.rules_moins8_title
import zenvinex.composeapp.generated.resources.rules_numbers_text
import zenvinex.composeapp.generated.resources.rules_numbers_title
import zenvinex.composeapp.generated.resources.rules_place_score_line1
import zenvinex.composeapp.generated.resources.rules_place_score_line2
import zenvinex.composeapp.generated.resources.rules_place_score_title
import zenvinex.composeapp.generated.resources.rules_plus_text
import zenvinex.composeapp.generated.resources.rules_plus_title
import zenvinex.composeapp.generated.resources.rules_suite_text
import zenvinex.composeapp.generated.resources.rules_suite_title
import zenvinex.composeapp.generated.resources.rules_third_roll_text
import zenvinex.composeapp.generated.resources.rules_third_roll_title
import zenvinex.composeapp.generated.resources.rules_yams_text
import zenvinex.composeapp.generated.resources.rules_yams_title
import zenvinex.composeapp.generated.resources.titre1
import zenvinex.composeapp.generated.resources.titre2
import zenvinex.composeapp.generated.resources.titre3
import zenvinex.composeapp.generated.resources.titre5

// Section header colors (accent colors)
private val OrangeSection = Color(0xFFFF9800)
/**
 * YellowSection is the only header colour given dark text (in RulesPage3Columns); every other
 * header call passes white text on its accent colour.
 */
private val YellowSection = Color(0xFFFFC107)
private val GraySection = Color(0xFF757575)
private val GreenSection = Color(0xFF4CAF50)

// Row background colors (lighter versions)
private val OrangeBackground = Color(0xFFFFF3E0)
/**
 * GrayBackground fills both the intro box on page 1 and every RulesGameModeItem row;
 * OrangeBackground fills every RulesCombinationItem row, so changing either value restyles all of
 * those rows at once.
 */
private val GrayBackground = Color(0xFFE8E8E8)

// Column colors
private val YellowColumn = Color(0xFFFFC107)
/**
 * These bullets mark the five columns listed on page 3. YellowColumn and GreenColumn share their
 * values with YellowSection and GreenSection but are separate vals, so a change to one set leaves
 * the other as it is.
 */
private val GreenColumn = Color(0xFF4CAF50)
private val BlueColumn = Color(0xFF2196F3)
private val BlackColumn = Color(0xFF333333)
private val RedColumn = Color(0xFFF44336)

/**
 * Écran des règles du jeu (quickstart) - Format diaporama multipage
 */
@Composable
fun RulesScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // 6 pages
    val texts = listOf(
        stringResource(Res.string.quickstart_page_play),
        stringResource(Res.string.quickstart_page_score),
        stringResource(Res.string.quickstart_page_columns),
        stringResource(Res.string.quickstart_page_combos),
        stringResource(Res.string.quickstart_page_modes),
        stringResource(Res.string.quickstart_page_go)
    )

    // The names in texts sit at the same positions as their page lambdas in pages, so a page is
    // added, removed or moved by changing both lists together in the same order. The lambda list
    // is typed as @Composable () -> Unit so that the page functions can be wrapped without a cast.
    SlideShowScreen(
        title = stringResource(Res.string.quickstart_title),
        headerColor = GreenSection,
        onBack = onBack,
        pageNames = texts,
        modifier = modifier,
        pages = listOf<@Composable () -> Unit>(
            { RulesPage1HowToPlay() },
            { RulesPage2PlaceScore() },
            { RulesPage3Columns() },
            { RulesPage4Combinations() },
            { RulesPage5GameModes() },
            { RulesPage6LetsGo() },
        )
    )
}

/**
 * Page 1 shows a grey intro box, a green header, then four roll steps, each with its own lancer
 * icon, in the order first roll, keep roll, third roll, end of turn.
 */
@Composable
private fun RulesPage1HowToPlay() {
    // TextBox style gray
    RulesTextBox(
        text = stringResource(Res.string.rules_intro),
        backgroundColor = GrayBackground
    )

    // This 8dp spacer sits between the 4dp outer vertical paddings of the box and the header, so
    // the gap between their painted areas is 4 + 8 + 4 = 16dp.
    Spacer(modifier = Modifier.height(8.dp))

    // Section Header: Titre 1 (Green)
    RulesSectionHeader(
        title = stringResource(Res.string.titre1),
        backgroundColor = GreenSection,
        textColor = Color.White
    )

    // 4 items avec icônes
    RulesItemWithIcon(
        iconRes = Res.drawable.lancer0,
        title = stringResource(Res.string.rules_first_roll_title),
        text = stringResource(Res.string.rules_first_roll_text)
    )
    RulesItemWithIcon(
        iconRes = Res.drawable.lancer2,
        title = stringResource(Res.string.rules_keep_roll_title),
        text = stringResource(Res.string.rules_keep_roll_text)
    )
    RulesItemWithIcon(
        iconRes = Res.drawable.lancer1,
        title = stringResource(Res.string.rules_third_roll_title),
        text = stringResource(Res.string.rules_third_roll_text)
    )
    RulesItemWithIcon(
        iconRes = Res.drawable.lancer3,
        title = stringResource(Res.string.rules_end_turn_title),
        text = stringResource(Res.string.rules_end_turn_text)
    )
}

/**
 * Page 2 uses the slot version of RulesTextBox twice because each box mixes a bold title with
 * plain lines, which the String-only version cannot style.
 */
@Composable
private fun RulesPage2PlaceScore() {
    // TextBox white
    RulesTextBox(
        backgroundColor = Color.White
    ) {
        // buildAnnotatedString and withStyle are inline, so the @Composable stringResource calls
        // inside their lambdas still run in this composable's scope.
        Text(
            text = buildAnnotatedString {
                // The bold span also holds the newline, so the title ends its own line and the
                // plain text starts on the next line without bold.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(stringResource(Res.string.rules_place_score_title))
                    append("\n")
                }
                // Newlines go only between lines and never after the last one, so the box does not
                // end in an empty 20sp line.
                append(stringResource(Res.string.rules_place_score_line1))
                append("\n")
                append(stringResource(Res.string.rules_place_score_line2))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
    // As on page 1, the gap between the two white boxes comes to 4 + 8 + 4 = 16dp of unpainted
    // space.
    Spacer(modifier = Modifier.height(8.dp))

    // TextBox white
    RulesTextBox(
        backgroundColor = Color.White
    ) {
        // The announce box follows the same pattern as the box above it: a bold title line, then
        // five plain lines joined by newlines.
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
                append(stringResource(Res.string.rules_announce_line5))
            },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * Page 3 gives each of five columns a coloured dot from the *Column constants, with each title and
 * text taken from the matching rules_col_* resources.
 */
@Composable
private fun RulesPage3Columns() {
    // Section Header: Titre 2 (Yellow)
    RulesSectionHeader(
        title = stringResource(Res.string.titre2),
        backgroundColor = YellowSection,
        textColor = Color(0xFF333333)
    )

    // 5 colonnes avec couleurs
    RulesColumnItem(
        color = YellowColumn,
        title = stringResource(Res.string.rules_col_libre_title),
        text = stringResource(Res.string.rules_col_libre_text)
    )
    RulesColumnItem(
        color = GreenColumn,
        title = stringResource(Res.string.rules_col_desc_title),
        text = stringResource(Res.string.rules_col_desc_text)
    )
    RulesColumnItem(
        color = BlueColumn,
        title = stringResource(Res.string.rules_col_mont_title),
        text = stringResource(Res.string.rules_col_mont_text)
    )
    RulesColumnItem(
        color = BlackColumn,
        title = stringResource(Res.string.rules_col_sec_title),
        text = stringResource(Res.string.rules_col_sec_text)
    )
    RulesColumnItem(
        color = RedColumn,
        title = stringResource(Res.string.rules_col_ann_title),
        text = stringResource(Res.string.rules_col_ann_text)
    )
}

/**
 * Page 4 lists eight combinations as orange rows. Icon resources are chosen per row and some are
 * repeated (de1, de3 and de5 each appear twice), so the icon does not identify which combination a
 * row describes.
 */
@Composable
private fun RulesPage4Combinations() {
    // Section Header: Titre 3 (Orange)
    RulesSectionHeader(
        title = stringResource(Res.string.titre3),
        backgroundColor = OrangeSection,
        textColor = Color.White
    )

    // 8 combinaisons avec icônes de dés
    RulesCombinationItem(
        iconRes = Res.drawable.de1,
        title = stringResource(Res.string.rules_numbers_title),
        text = stringResource(Res.string.rules_numbers_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de3,
        title = stringResource(Res.string.rules_brelan_title),
        text = stringResource(Res.string.rules_brelan_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de3,
        title = stringResource(Res.string.rules_full_title),
        text = stringResource(Res.string.rules_full_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de5,
        title = stringResource(Res.string.rules_suite_title),
        text = stringResource(Res.string.rules_suite_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de4,
        title = stringResource(Res.string.rules_carre_title),
        text = stringResource(Res.string.rules_carre_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de6,
        title = stringResource(Res.string.rules_plus_title),
        text = stringResource(Res.string.rules_plus_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de1,
        title = stringResource(Res.string.rules_moins8_title),
        text = stringResource(Res.string.rules_moins8_text)
    )
    RulesCombinationItem(
        iconRes = Res.drawable.de5,
        title = stringResource(Res.string.rules_yams_title),
        text = stringResource(Res.string.rules_yams_text)
    )
}

/**
 * Page 5 shows three game modes, each beside its activity logo, on grey rows under a grey header.
 */
@Composable
private fun RulesPage5GameModes() {
    // Section Header: Titre 5 (Gray)
    RulesSectionHeader(
        title = stringResource(Res.string.titre5),
        backgroundColor = GraySection,
        textColor = Color.White
    )

    // 3 modes avec logos
    RulesGameModeItem(
        iconRes = Res.drawable.logo_activity_zenvinex,
        title = stringResource(Res.string.rules_mode_zenvinex_title),
        text = stringResource(Res.string.rules_mode_zenvinex_text)
    )
    RulesGameModeItem(
        iconRes = Res.drawable.logo_activity_classic,
        title = stringResource(Res.string.rules_mode_classic_title),
        text = stringResource(Res.string.rules_mode_classic_text)
    )
    RulesGameModeItem(
        iconRes = Res.drawable.logo_activity_aller_retour,
        title = stringResource(Res.string.rules_mode_allerretour_title),
        text = stringResource(Res.string.rules_mode_allerretour_text)
    )
}

/**
 * Page 6 ends the slideshow with a green header and a light green box for the closing text.
 */
@Composable
private fun RulesPage6LetsGo() {
    // Section Header (Green)
    RulesSectionHeader(
        title = stringResource(Res.string.quickstart_cta_title),
        backgroundColor = GreenSection,
        textColor = Color.White
    )

    // The header's 4dp bottom padding, this spacer and the box's 4dp top padding add up to a 16dp
    // gap.
    Spacer(modifier = Modifier.height(8.dp))

    // This background is a literal light green rather than one of the named constants, so it does
    // not change when GreenSection is changed.
    RulesTextBox(
        text = stringResource(Res.string.quickstart_cta_text),
        backgroundColor = Color(0xFFE8F5E9)
    )
}

// --- Composants réutilisables ---

@Composable
private fun RulesSectionHeader(
    title: String,
    backgroundColor: Color,
    textColor: Color
) {
    // Modifier order matters here. The first vertical padding is applied before clip and
    // background, so it stays unpainted as outer spacing. The padding after background is inside
    // the rounded fill. A 20sp title therefore gets 12dp of coloured inset on each side plus 4dp
    // of clear margin above and below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The title is centred by the Box's contentAlignment and is set larger (20sp) than the
        // 14sp body text used in every other component.
        Text(
            text = title,
            color = textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * This plain-text overload draws one Text with fixed dark colour, 14sp size and 20sp line height,
 * inside the same padded, rounded, filled box shape as the header.
 */
@Composable
private fun RulesTextBox(
    text: String,
    backgroundColor: Color
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * This slot overload gives the same box as the String version but lets the caller supply styled
 * content, as page 2 does with annotated text.
 */
@Composable
private fun RulesTextBox(
    backgroundColor: Color,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // content() is called without a BoxScope receiver, so the caller cannot use align. Several
        // children passed in would be stacked on top of each other at TopStart, so each caller
        // passes a single Text.
        content()
    }
}

/**
 * This row puts a 48dp rounded icon to the left of a single Text in which the title is bold and
 * the description follows on the same line.
 */
@Composable
private fun RulesItemWithIcon(
    iconRes: org.jetbrains.compose.resources.DrawableResource,
    title: String,
    text: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // painterResource is itself composable, so it is called inside the Row content rather than
        // outside the composable tree. contentDescription is null, which marks the icon as
        // decorative for accessibility services.
        val painter = painterResource(iconRes)
        // Icône de lancer
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp))
        )

        Spacer(modifier = Modifier.width(12.dp))

        // Texte: titre en gras + description
        Text(
            text = buildAnnotatedString {
                // The trailing space sits inside the bold span, so the title and description run
                // together as one wrapped paragraph and are not split into two lines.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(title)
                    append(" ")
                }
                append(text)
            },
            modifier = Modifier.weight(1f),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * This row uses a 24dp circle filled with the given colour as a bullet, instead of an image,
 * beside a stacked title and description.
 */
@Composable
private fun RulesColumnItem(
    color: Color,
    title: String,
    text: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Cercle de couleur (puce)
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(color)
        )

        // The 12dp spacer keeps the same gap between bullet and text as in the icon rows, so text
        // on the different pages lines up the same way.
        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column whatever width is left after the 24dp dot and the 12dp
        // spacer, so long descriptions wrap inside the row and do not push past its edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = text,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * This row shows a 40dp die icon beside a bold title and a description that sit on separate lines,
 * all on an orange rounded background.
 */
@Composable
private fun RulesCombinationItem(
    iconRes: org.jetbrains.compose.resources.DrawableResource,
    title: String,
    text: String
) {
    // The outer 4dp vertical padding separates the rows and stays unpainted, while the 8dp padding
    // after background is the inset inside the orange fill. Rows placed one after another
    // therefore show 4 + 4 = 8dp of clear space between fills.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OrangeBackground)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The icon is 8dp smaller than in RulesItemWithIcon, so with the 8dp inner padding a
        // one-line title sits beside it without the row growing much taller.
        val painter = painterResource(iconRes)
        // Icône des dés
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(8.dp))
        )

        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = text,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * This row is the same as the combination row except for a larger 60dp logo, a grey background and
 * vertical centring.
 */
@Composable
private fun RulesGameModeItem(
    iconRes: org.jetbrains.compose.resources.DrawableResource,
    title: String,
    text: String
) {
    // CenterVertically centres the 60dp logo against the text block, so short descriptions do not
    // leave the logo hanging above them. The other row components align to the top instead.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(GrayBackground)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // As in the other rows, the painter is resolved inside the Row content and the image is
        // marked decorative with a null contentDescription.
        val painter = painterResource(iconRes)
        // Logo du mode (taille plus grande)
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(8.dp))
        )

        // The 12dp spacer and the weight(1f) column that follows work as in the other rows,
        // leaving the text 60 + 12 = 72dp less than the row's inner width.
        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = text,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}
