/*
 * Renders a read-only, scrollable screen of dice-combination probability tables under a purple top
 * app bar whose back button calls onBack. ProbabilitiesScreen stacks, in order, an intro text box,
 * a green section header with FiguresTable, and a yellow section header with ColumnsProbTable.
 * Each table builds its rows during composition from localized row labels plus fixed percentage
 * strings, then draws them through the shared TableHeaderCell and TableCell helpers. Apart from
 * the remembered scroll position, the screen keeps no state, so its output depends only on string
 * resources and the callback.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.ann
import zenvinex.composeapp.generated.resources.back
import zenvinex.composeapp.generated.resources.brelan
import zenvinex.composeapp.generated.resources.carre
import zenvinex.composeapp.generated.resources.des
import zenvinex.composeapp.generated.resources.full
import zenvinex.composeapp.generated.resources.lib
import zenvinex.composeapp.generated.resources.moins8
import zenvinex.composeapp.generated.resources.mon
import zenvinex.composeapp.generated.resources.prob_1_lancer
import zenvinex.composeapp.generated.resources.prob_3_lancers
import zenvinex.composeapp.generated.resources.prob_chiffres
import zenvinex.composeapp.generated.resources.prob_figure
import zenvinex.composeapp.generated.resources.prob_intro
import zenvinex.composeapp.generated.resources.prob_section_columns
import zenvinex.composeapp.generated.resources.prob_section_figures
import zenvinex.composeapp.generated.resources.prob_title
import zenvinex.composeapp.generated.resources.sec
import zenvinex.composeapp.generated.resources.suite
import zenvinex.composeapp.generated.resources.yams

// Section colors
private val GreenSection = Color(0xFF4CAF50)
private val YellowSection = Color(0xFFFFC107)
private val PurpleSection = Color(0xFF9C27B0)
/**
 * The pale tones fill table bodies and every other data row, while the strong tones above paint
 * the top bar, section headers and table header rows, so each section's header and body match.
 */
private val GreenBackground = Color(0xFFE8F5E9)
private val YellowBackground = Color(0xFFFFF8E1)
private val GrayBackground = Color(0xFFE8E8E8)

/**
 * TopAppBar and topAppBarColors are marked experimental in Material 3, so this opt-in is required
 * to use them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProbabilitiesScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes on the inner Column, not the Scaffold. The Scaffold's
    // paddingValues are applied before the background and scroll so content starts below the top
    // bar instead of under it. verticalScroll comes before the 16/8 dp padding, so that padding
    // scrolls along with the content rather than staying fixed at the edges.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ProbabilitiesScreenTitle() },
                navigationIcon = {
                    IconButton(onClick = onBack) { BackIcon() }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PurpleSection,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5))
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // Intro text
            ProbTextBox(
                text = stringResource(Res.string.prob_intro),
                backgroundColor = GrayBackground
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Section: Combinations of figures
            ProbSectionHeader(
                title = stringResource(Res.string.prob_section_figures),
                backgroundColor = GreenSection,
                textColor = Color.White
            )

            // The green header and this table share a tone, so the pair reads as one section.
            FiguresTable()

            Spacer(modifier = Modifier.height(8.dp))

            // Section: Probabilities per column
            ProbSectionHeader(
                title = stringResource(Res.string.prob_section_columns),
                backgroundColor = YellowSection,
                textColor = Color(0xFF333333)
            )

            // The yellow header uses dark text instead of white.
            ColumnsProbTable()

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@Composable
private fun ProbabilitiesScreenTitle() {
    Text(text = stringResource(Res.string.prob_title), fontWeight = FontWeight.Bold)
}

@Composable
private fun BackIcon() {
    // The content description comes from a localized resource, so screen readers announce the back
    // action in the app's language.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
}

/**
 * The vertical padding is applied before clip, so the 4 dp spacing stays outside the rounded
 * shape. The 12 dp padding comes after background, so the title sits inset within the colored
 * fill. The title is centered, unlike ProbTextBox's top-start text.
 */
@Composable
private fun ProbSectionHeader(title: String, backgroundColor: Color, textColor: Color) {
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
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * This uses the same modifier chain as ProbSectionHeader, but aligns text top-start and sets a 20
 * sp line height on 14 sp text. Multi-line paragraphs such as the intro therefore read as
 * left-aligned body text rather than a centered title.
 */
@Composable
private fun ProbTextBox(text: String, backgroundColor: Color) {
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
 * Clipping the outer Column rounds the corners of every child row too, so the header and striped
 * rows share one rounded outline.
 */
@Composable
private fun FiguresTable() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(GreenBackground)
    ) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(GreenSection)
                .padding(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each cell takes weight 1f, so the three cells split the row width into equal thirds.
            // The data rows use the same weights, which keeps header and data columns aligned.
            TableHeaderCell(stringResource(Res.string.prob_figure), Modifier.weight(1f))
            TableHeaderCell(stringResource(Res.string.prob_1_lancer), Modifier.weight(1f))
            TableHeaderCell(stringResource(Res.string.prob_3_lancers), Modifier.weight(1f))
        }

        // Data rows
        val data = listOf(
            Triple(stringResource(Res.string.brelan), "15.4%", "91%"),
            Triple(stringResource(Res.string.full), "3.9%", "25%"),
            Triple(stringResource(Res.string.suite), "3.1%", "32%"),
            Triple(stringResource(Res.string.carre), "1.9%", "13%"),
            Triple(stringResource(Res.string.moins8), "0.27%", "8%"),
            Triple(stringResource(Res.string.yams), "0.08%", "4.6%")
        )

        // Each Triple is destructured into label and two percentage strings. Rows alternate by
        // index parity: index 0 (brelan) is white, index 1 (full) takes GreenBackground, index 2
        // is white again, and so on through the sixth row.
        data.forEachIndexed { index, (figure, prob1, prob3) ->
            val bgColor = if (index % 2 == 0) Color.White else GreenBackground
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(bgColor)
                    .padding(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                TableCell(figure, Modifier.weight(1f))
                TableCell(prob1, Modifier.weight(1f))
                TableCell(prob3, Modifier.weight(1f))
            }
        }
    }
}

/**
 * This table has five equal columns: a row label followed by four percentage columns. It is built
 * the same way as FiguresTable, with 6 dp row padding and smaller cell text so five columns fit.
 */
@Composable
private fun ColumnsProbTable() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(YellowBackground)
    ) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(YellowSection)
                .padding(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The empty header sits above the row-label column. It keeps the header at five
            // weighted cells, so each header lines up with the matching entry in the five-entry
            // data rows.
            TableHeaderCell("", Modifier.weight(1f), Color(0xFF333333))
            TableHeaderCell(stringResource(Res.string.lib), Modifier.weight(1f), Color(0xFF333333))
            // This header cell joins two separate resources with a slash, so both labels share one
            // column.
            TableHeaderCell(stringResource(Res.string.des) + "/" + stringResource(Res.string.mon), Modifier.weight(1f), Color(0xFF333333))
            TableHeaderCell(stringResource(Res.string.sec), Modifier.weight(1f), Color(0xFF333333))
            TableHeaderCell(stringResource(Res.string.ann), Modifier.weight(1f), Color(0xFF333333))
        }

        // Data rows
        val rows = listOf(
            listOf(stringResource(Res.string.prob_chiffres), "60%", "50%", "3.5%", "35%"),
            listOf(stringResource(Res.string.brelan), "91%", "80%", "15.4%", "55%"),
            listOf(stringResource(Res.string.full), "25%", "20%", "3.9%", "15%"),
            listOf(stringResource(Res.string.suite), "32%", "25%", "3.1%", "18%"),
            listOf(stringResource(Res.string.carre), "13%", "10%", "1.9%", "8%"),
            listOf(stringResource(Res.string.moins8), "8%", "7%", "0.27%", "10%"),
            listOf(stringResource(Res.string.yams), "4.6%", "3.5%", "0.08%", "2%")
        )

        // Every inner list must hold exactly five entries. Each entry gets weight 1f, so a
        // four-entry row would split its width into quarters and fall out of line with the header.
        // Striping starts white at index 0 (prob_chiffres), so the brelan row takes
        // YellowBackground.
        rows.forEachIndexed { index, row ->
            val bgColor = if (index % 2 == 0) Color.White else YellowBackground
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(bgColor)
                    .padding(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cells here use 11 sp instead of TableCell's 14 sp default, which leaves room for
                // five columns across the width.
                row.forEach { cell ->
                    TableCell(cell, Modifier.weight(1f), fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * White text is the default, which suits the green header row. The yellow table passes a dark
 * color explicitly so its headers stay readable.
 */
@Composable
private fun TableHeaderCell(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color.White
) {
    Text(
        text = text,
        modifier = modifier,
        color = textColor,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * Text is centered within whatever weighted width the caller's modifier assigns, and uses a fixed
 * dark color. FiguresTable keeps the 14 sp default, while ColumnsProbTable passes 11 sp.
 */
@Composable
private fun TableCell(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: androidx.compose.ui.unit.TextUnit = 14.sp,
    fontWeight: FontWeight = FontWeight.Normal
) {
    Text(
        text = text,
        modifier = modifier,
        color = Color(0xFF333333),
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = TextAlign.Center
    )
}
