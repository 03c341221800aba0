/*
 * Builds a two-page rules slideshow for the Elo ranking by handing localized page names and two
 * page lambdas to SlideShowScreen. Each page stacks coloured, rounded boxes: the first page uses
 * yellow-tinted boxes and the second a blue header plus blue-tinted boxes. EloSectionHeader and
 * EloTextBox share one box style and differ only in alignment and content.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.elo_rules_page_ranking
import zenvinex.composeapp.generated.resources.elo_rules_page_tips
import zenvinex.composeapp.generated.resources.elo_rules_title

/** Section accent colours for section 1 */
private val YellowSection = Color(0xFFFFC107)   // Amarillo principal (sección 1)
private val BlueSection   = Color(0xFF2196F3)   // Azul principal (sección 2)
/**
 * The light tints fill the text boxes, each paired with the accent of the same page.
 */
private val YellowBackground = Color(0xFFFFF8E1)  // Amarillo muy claro (fondo cajas sección 1)
private val BlueBackground   = Color(0xFFE3F2FD)  // Azul muy claro (fondo cajas sección 2)

@Composable
fun EloRulesScreen(onBack: () -> Unit = {}, modifier: Modifier = Modifier) {
    // The names are listed in the same order as the pages list below, so each name sits at the
    // same index as its page.
    val pageNames = listOf(
        stringResource(Res.string.elo_rules_page_ranking),
        stringResource(Res.string.elo_rules_page_tips)
    )
    // The yellow accent colours the slideshow header for every page, including the blue tips page.
    SlideShowScreen(
        title = stringResource(Res.string.elo_rules_title),
        headerColor = YellowSection,
        onBack = onBack,
        pageNames = pageNames,
        pages = listOf(lambdaPage1Ranking, lambdaPage2Tips),
        modifier = modifier
    )
}

// ---------------------------------------------------------------------------
// Page 1 — Ranking (sección amarilla)
// ---------------------------------------------------------------------------

@Composable
internal fun EloPage1Ranking() {
    // These boxes have no Column of their own, so how they are arranged depends on the layout that
    // calls this page.
    EloTextBox(YellowBackground, lambdaPrincipleText)
    EloTextBox(YellowBackground, lambdaGainText)
    EloTextBox(YellowBackground, lambdaBonusText)
}

// ---------------------------------------------------------------------------
// Page 2 — Consejos (sección azul)
// ---------------------------------------------------------------------------

@Composable
internal fun EloPage2Tips() {
    // The tips page reuses its page-name string as the header title, so the header text matches
    // the page name.
    EloSectionHeader(
        stringResource(Res.string.elo_rules_page_tips),
        BlueSection,
        Color.White
    )
    EloTextBox(BlueBackground, lambdaTipsGeneral)
    EloTextBox(BlueBackground, lambdaTipsColumns)
    EloTextBox(BlueBackground, lambdaTipsDuel)
}

@Composable
private fun EloSectionHeader(title: String, backgroundColor: Color, textColor: Color) {
    // Modifier order matters: the outer 4dp sits outside the coloured area, so two stacked boxes
    // are 8dp apart. Clipping before the background rounds the fill, and the inner 12dp insets the
    // text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * This is styled the same as EloSectionHeader but anchors any composable content to the top start
 * instead of centring a title.
 */
@Composable
private fun EloTextBox(backgroundColor: Color, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}
