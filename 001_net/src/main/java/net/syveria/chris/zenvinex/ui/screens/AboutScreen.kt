/*
 * Builds the about screen as a four-page slideshow. AboutScreen gathers the page composables and
 * their localized names and passes both, with a red header color, to SlideShowScreen. The first
 * three pages share one pattern: a colored header bar from AboutSectionHeader followed by an
 * AboutTextBox in a paler fill of the same hue. The signature page instead draws its own gray card
 * and adds a centered version line below it. All colors come from file-private constants or inline
 * literals.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.about_future_extended
import zenvinex.composeapp.generated.resources.about_history_extended
import zenvinex.composeapp.generated.resources.about_page_future
import zenvinex.composeapp.generated.resources.about_page_history
import zenvinex.composeapp.generated.resources.about_page_philosophy
import zenvinex.composeapp.generated.resources.about_page_signature
import zenvinex.composeapp.generated.resources.about_philosophy_extended
import zenvinex.composeapp.generated.resources.about_ps
import zenvinex.composeapp.generated.resources.about_section_future
import zenvinex.composeapp.generated.resources.about_section_history
import zenvinex.composeapp.generated.resources.about_section_philosophy
import zenvinex.composeapp.generated.resources.about_signature
import zenvinex.composeapp.generated.resources.about_title
import zenvinex.composeapp.generated.resources.about_version

/**
 * Accent colors for section headers; RedSection is also the slideshow header color.
 */
private val RedSection = Color(0xFFF44336)
private val YellowSection = Color(0xFFFFC107)
private val GreenSection = Color(0xFF4CAF50)
private val BlueSection = Color(0xFF2196F3)

/**
 * Pale fills for the text under each header, each paired with the accent of the same hue;
 * GrayBackground is used only by the signature card.
 */
private val YellowBackground = Color(0xFFFFF8E1)
private val GreenBackground = Color(0xFFE8F5E9)
private val BlueBackground = Color(0xFFE3F2FD)
private val GrayBackground = Color(0xFFF5F5F5)

@Composable
fun AboutScreen(onBack: () -> Unit = {}, modifier: Modifier = Modifier) {
    // Pages are passed as composable lambdas and are not composed here; their order must match the
    // names list below.
    val pages = listOf<@Composable () -> Unit>(
        { AboutPage1History() },
        { AboutPage2Philosophy() },
        { AboutPage3Future() },
        { AboutPage4Signature() }
    )

    // Titles are read with stringResource during composition, so they follow the current locale;
    // keep the count and order in step with pages.
    val names = listOf(
        stringResource(Res.string.about_page_history),
        stringResource(Res.string.about_page_philosophy),
        stringResource(Res.string.about_page_future),
        stringResource(Res.string.about_page_signature)
    )

    SlideShowScreen(
        title = stringResource(Res.string.about_title),
        headerColor = RedSection,
        onBack = onBack,
        pageNames = names,
        pages = pages,
        modifier = modifier
    )
}

@Composable
private fun AboutPage1History() {
    // Yellow is the only header drawn with dark gray text; the green and blue headers use white.
    AboutSectionHeader(
        stringResource(Res.string.about_section_history),
        YellowSection,
        Color(0xFF333333)
    )
    AboutTextBox(stringResource(Res.string.about_history_extended), YellowBackground)
}

@Composable
private fun AboutPage2Philosophy() {
    AboutSectionHeader(
        stringResource(Res.string.about_section_philosophy),
        GreenSection,
        Color.White
    )
    AboutTextBox(stringResource(Res.string.about_philosophy_extended), GreenBackground)
}

@Composable
private fun AboutPage3Future() {
    AboutSectionHeader(stringResource(Res.string.about_section_future), BlueSection, Color.White)
    AboutTextBox(stringResource(Res.string.about_future_extended), BlueBackground)
}

/**
 * Unlike the other pages, this one skips the header and text-box pair and draws a single card with
 * all four corners rounded by 8dp.
 */
@Composable
private fun AboutPage4Signature() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(GrayBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // TextAlign.End right-aligns the signature only because fillMaxWidth gives the Text the
        // full card width; a wrap-content Text would have no spare room to align in.
        Text(
            text = stringResource(Res.string.about_signature),
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontStyle = FontStyle.Italic,
            textAlign = TextAlign.End,
            lineHeight = 20.sp
        )
        // Equal 12dp spacers put the divider midway between the signature and the postscript.
        Spacer(modifier = Modifier.height(12.dp))
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFCCCCCC))
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(Res.string.about_ps),
            color = Color(0xFF666666),
            fontSize = 12.sp,
            fontStyle = FontStyle.Italic,
            lineHeight = 18.sp
        )
    }
    // The version line sits outside the gray card, 8dp below it and centered across the full
    // width.
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = stringResource(Res.string.about_version),
        modifier = Modifier.fillMaxWidth(),
        color = Color(0xFF999999),
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun AboutSectionHeader(title: String, backgroundColor: Color, textColor: Color) {
    // Modifier order matters: the first 4dp vertical padding comes before clip and background, so
    // it acts as an outer margin, while the 10dp padding after background is inset inside the
    // colored bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun AboutTextBox(text: String, backgroundColor: Color) {
    // RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart, so the top corners stay
    // square and only the bottom two are rounded by 8dp; the box has no outer margin, so it sits
    // directly under the header's 4dp bottom margin.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(0.dp, 0.dp, 8.dp, 8.dp))
            .background(backgroundColor)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 22.sp
        )
    }
}
