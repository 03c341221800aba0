/*
 * Lays out a titled pager whose page count comes from pages.size, while pageNames gives the tab
 * labels and the arrow descriptions by the same index. The current page is read from the pager
 * state during composition, so the tab row, the counter and both arrows follow swipes. Tab clicks
 * and arrow clicks all launch animateScrollToPage in one remembered coroutine scope.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.back

/**
 * Diaporama des écrans d'information (règles, interface, ELO, à propos) : barre de titre colorée
 * avec retour, onglets nommés par [pageNames], pages balayables et flèches précédent / suivant.
 * Chaque page est posée dans une colonne défilante : ses en-têtes et encadrés s'y empilent.
 */
@Composable
fun SlideShowScreen(
    title: String,
    headerColor: Color,
    onBack: () -> Unit,
    pageNames: List<String>,
    pages: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier
) {
    // The count lambda reads pages.size, so the pager holds exactly one page per composable in
    // pages.
    val pagerState = rememberPagerState { pages.size }
    // animateScrollToPage suspends, so clicks launch it in this scope, which is tied to the
    // composition.
    val scope = rememberCoroutineScope()
    // Read once per composition; the selected tab, the counter and both arrow targets are computed
    // from this value.
    val current = pagerState.currentPage

    Column(modifier = modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(headerColor).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(Res.string.back), tint = Color.White)
            }
            Text(text = title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        // A tab's index equals its page's index, so a tab click scrolls straight to that page.
        PrimaryScrollableTabRow(selectedTabIndex = current, containerColor = Color.White, contentColor = headerColor, edgePadding = 8.dp) {
            pageNames.forEachIndexed { index, name ->
                Tab(
                    selected = index == current,
                    onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                    text = { Text(name) }
                )
            }
        }

        // weight(1f) gives the pager all the height left between the tab row and the arrow row.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                // Each page composes inside its own scrolling column, so long pages scroll
                // vertically while horizontal swipes change the page.
                pages[page]()
            }
        }

        // Les flèches portent le nom de la page vers laquelle elles mènent.
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled on the first page, so a click never targets page -1. On that page getOrNull
            // gives a null content description.
            IconButton(onClick = { scope.launch { pagerState.animateScrollToPage(current - 1) } }, enabled = current > 0) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, pageNames.getOrNull(current - 1), tint = headerColor)
            }
            // Shows a one-based position; for example, index 0 of four pages reads 1 / 4.
            Text(text = "${current + 1} / ${pages.size}", color = Color(0xFF666666), fontSize = 14.sp)
            // Disabled on the last page, so current + 1 stays below pages.size; there getOrNull
            // gives a null description.
            IconButton(onClick = { scope.launch { pagerState.animateScrollToPage(current + 1) } }, enabled = current < pages.size - 1) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, pageNames.getOrNull(current + 1), tint = headerColor)
            }
        }
    }
}
