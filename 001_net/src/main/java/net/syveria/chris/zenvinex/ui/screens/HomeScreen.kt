/*
 * Builds the scrolling main menu from fixed entries plus optional ones driven by the caller's
 * callbacks and data. The three solo modes, scores, stats and most help links are always drawn.
 * Duel, follow-up and account entries appear only for callbacks that are non-null, and the Play
 * Games entries also depend on whether that account is signed in. Two suspend callbacks, the
 * subscription sync and the levels check, run through refreshHome in the screen's coroutine scope.
 * They share one isRefreshing flag that swaps the refresh icon for a spinner and disables the
 * levels row.
 */
package net.syveria.chris.zenvinex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.syveria.chris.zenvinex.config.AppConfig
import net.syveria.chris.zenvinex.network.models.Player
import net.syveria.chris.zenvinex.network.models.PlayerLevels
import net.syveria.chris.zenvinex.network.models.SubscriptionDetails
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zenvinex.composeapp.generated.resources.Res
import zenvinex.composeapp.generated.resources.game_allerretour
import zenvinex.composeapp.generated.resources.game_classic
import zenvinex.composeapp.generated.resources.game_zenvinex
import zenvinex.composeapp.generated.resources.home_about
import zenvinex.composeapp.generated.resources.home_achievements
import zenvinex.composeapp.generated.resources.home_admin
import zenvinex.composeapp.generated.resources.home_duels_left
import zenvinex.composeapp.generated.resources.home_elo
import zenvinex.composeapp.generated.resources.home_elo_rules
import zenvinex.composeapp.generated.resources.home_free_period
import zenvinex.composeapp.generated.resources.home_friends
import zenvinex.composeapp.generated.resources.home_games
import zenvinex.composeapp.generated.resources.home_history
import zenvinex.composeapp.generated.resources.home_interface
import zenvinex.composeapp.generated.resources.home_leaderboards
import zenvinex.composeapp.generated.resources.home_play_duel
import zenvinex.composeapp.generated.resources.home_play_games_sign_in
import zenvinex.composeapp.generated.resources.home_play_games_sign_out
import zenvinex.composeapp.generated.resources.home_probabilities
import zenvinex.composeapp.generated.resources.home_profile
import zenvinex.composeapp.generated.resources.home_refresh
import zenvinex.composeapp.generated.resources.home_rules
import zenvinex.composeapp.generated.resources.home_scores
import zenvinex.composeapp.generated.resources.home_section_duel
import zenvinex.composeapp.generated.resources.home_section_follow
import zenvinex.composeapp.generated.resources.home_section_help
import zenvinex.composeapp.generated.resources.home_section_solo
import zenvinex.composeapp.generated.resources.home_sign_in
import zenvinex.composeapp.generated.resources.home_stats
import zenvinex.composeapp.generated.resources.home_subscription
import zenvinex.composeapp.generated.resources.home_vs_bot
import zenvinex.composeapp.generated.resources.home_vs_friend
import zenvinex.composeapp.generated.resources.home_welcome

/** Mode colours, as in the game-type dialogs. */
private val ZenvinexOrange = Color(0xFFFF9800)
private val ClassicGreen = Color(0xFF4CAF50)
private val AllerRetourBlue = Color(0xFF2196F3)
/**
 * Muted gray shared by section titles, the welcome line and the subscription line.
 */
private val SectionGray = Color(0xFF666666)

/** Game types offered for an online duel; the duel-types dialog then picks among them. */
private val DuelGameTypes = listOf("ZENVINEX", "CLASSIC", "ALLER_RETOUR")

/**
 * Home screen. Every nullable callback hides its entry when null (solo edition, signed out,
 * feature absent on this platform).
 */
@Composable
fun HomeScreen(
    config: AppConfig,
    onZenvinexClick: () -> Unit,
    onClassicClick: () -> Unit,
    onAllerRetourClick: () -> Unit,
    onJouerDuelClick: ((List<String>) -> Unit)?,
    onVsBotClick: (() -> Unit)?,
    onVsFriendClick: (() -> Unit)?,
    onRulesClick: () -> Unit,
    onInterfaceClick: (() -> Unit)?,
    onEloRulesClick: () -> Unit,
    onProbabilitiesClick: () -> Unit,
    onAboutClick: () -> Unit,
    onStatsClick: () -> Unit,
    onGamesClick: (() -> Unit)?,
    onAuthClick: (() -> Unit)?,
    currentPlayer: Player?,
    playerLevels: PlayerLevels?,
    onCheckLevelsClick: (suspend () -> Unit)?,
    onScoresClick: () -> Unit,
    onEloClick: (() -> Unit)?,
    onProfileClick: (() -> Unit)?,
    onFriendsClick: (() -> Unit)?,
    onHistoryClick: (() -> Unit)?,
    onSubscriptionClick: (() -> Unit)?,
    onAdminClick: (() -> Unit)?,
    isPlayGamesSignedIn: Boolean,
    onPlayGamesSignIn: (() -> Unit)?,
    onPlayGamesSignOut: (() -> Unit)?,
    onShowAchievements: (() -> Unit)?,
    onShowLeaderboards: (() -> Unit)?,
    subscriptionDetails: SubscriptionDetails?,
    onSubscriptionSync: (suspend () -> Unit)?
) {
    // Runs the suspend refresh callbacks, which are cancelled if the home screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Shared by both refresh paths. It is handed to refreshHome with the callback, and read here
    // to show a spinner instead of the refresh icon and to disable the levels row, so neither path
    // can be started again while it is true.
    val isRefreshing = remember { mutableStateOf(false) }

    // Scrolls vertically because the entry list can outgrow the screen; the arrangement puts 8 dp
    // between every entry.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Title, player and refresh
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Takes the remaining width so that the refresh control stays at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(config.appName, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                // The welcome line appears only for a signed-in player.
                currentPlayer?.let { Text(stringResource(Res.string.home_welcome, it.username), color = SectionGray) }
            }
            // The spinner shows for either refresh, even when onSubscriptionSync is null and only
            // the levels were reloaded; the refresh icon itself needs the sync callback.
            if (isRefreshing.value) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            } else if (onSubscriptionSync != null) {
                IconButton(onClick = { scope.launch { refreshHome(onSubscriptionSync, isRefreshing) } }) {
                    Icon(Icons.Filled.Refresh, contentDescription = stringResource(Res.string.home_refresh))
                }
            }
        }
        // Sign-in is offered only while nobody is signed in and an auth callback is supplied.
        if (currentPlayer == null && onAuthClick != null) {
            HomeButton(Res.string.home_sign_in, Color(0xFFFF5722), onAuthClick)
        }

        // Levels per mode; a click reloads them
        if (playerLevels != null) {
            // The whole row is one click target; it is disabled when there is no levels callback
            // or a refresh is running.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = onCheckLevelsClick != null && !isRefreshing.value) {
                        // refreshHome receives the levels callback and the shared flag, the same
                        // way the refresh icon passes the sync callback.
                        scope.launch { refreshHome(onCheckLevelsClick, isRefreshing) }
                    },
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Weight 1f on each of the three badges splits the row into equal thirds.
                LevelBadge(stringResource(Res.string.game_zenvinex), playerLevels.levelZenvinex, Modifier.weight(1f))
                LevelBadge(stringResource(Res.string.game_classic), playerLevels.levelClassic, Modifier.weight(1f))
                LevelBadge(stringResource(Res.string.game_allerretour), playerLevels.levelAllerretour, Modifier.weight(1f))
            }
        }

        // Free period or duels left today, as the server reports them
        subscriptionDetails?.let { details ->
            val text = when {
                // Order decides the text. A free period wins even for an inactive subscription.
                // Otherwise an inactive one shows remaining and maximum daily duels (say 2 of 5),
                // and an active one outside the free period shows nothing.
                details.isFreePeriod -> stringResource(Res.string.home_free_period, details.freePeriodEndFormatted)
                !details.isActive -> stringResource(Res.string.home_duels_left, details.dailyDuelsRemaining, details.dailyDuelsMax)
                else -> null
            }
            // Nothing is drawn when no text was chosen or when subscriptionDetails is null.
            text?.let { Text(it, color = SectionGray, fontSize = 13.sp) }
        }

        SectionTitle(Res.string.home_section_solo)
        // Solo modes are always listed, whatever the other callbacks are.
        HomeButton(Res.string.game_zenvinex, ZenvinexOrange, onZenvinexClick)
        HomeButton(Res.string.game_classic, ClassicGreen, onClassicClick)
        HomeButton(Res.string.game_allerretour, AllerRetourBlue, onAllerRetourClick)

        // The duel header appears only when at least one of its three entries will.
        if (onJouerDuelClick != null || onVsBotClick != null || onVsFriendClick != null) {
            SectionTitle(Res.string.home_section_duel)
            onJouerDuelClick?.let { HomeButton(Res.string.home_play_duel, Color(0xFF9C27B0)) { it(DuelGameTypes) } }
            onVsBotClick?.let { HomeButton(Res.string.home_vs_bot, Color(0xFF607D8B), it) }
            onVsFriendClick?.let { HomeButton(Res.string.home_vs_friend, Color(0xFF795548), it) }
        }

        SectionTitle(Res.string.home_section_follow)
        // Scores and stats are always listed; the other follow-up entries depend on their
        // callbacks and keep this fixed order.
        HomeLink(Res.string.home_scores, onScoresClick)
        onEloClick?.let { HomeLink(Res.string.home_elo, it) }
        HomeLink(Res.string.home_stats, onStatsClick)
        onGamesClick?.let { HomeLink(Res.string.home_games, it) }
        onHistoryClick?.let { HomeLink(Res.string.home_history, it) }
        onFriendsClick?.let { HomeLink(Res.string.home_friends, it) }
        onProfileClick?.let { HomeLink(Res.string.home_profile, it) }
        onSubscriptionClick?.let { HomeLink(Res.string.home_subscription, it) }
        onAdminClick?.let { HomeLink(Res.string.home_admin, it) }
        // Achievements, leaderboards and sign-out need a Play Games sign-in; without one, only the
        // sign-in link can show.
        if (isPlayGamesSignedIn) {
            onShowAchievements?.let { HomeLink(Res.string.home_achievements, it) }
            onShowLeaderboards?.let { HomeLink(Res.string.home_leaderboards, it) }
            onPlayGamesSignOut?.let { HomeLink(Res.string.home_play_games_sign_out, it) }
        } else {
            onPlayGamesSignIn?.let { HomeLink(Res.string.home_play_games_sign_in, it) }
        }

        SectionTitle(Res.string.home_section_help)
        // Rules, Elo rules, probabilities and about are always present; only the interface help is
        // optional.
        HomeLink(Res.string.home_rules, onRulesClick)
        onInterfaceClick?.let { HomeLink(Res.string.home_interface, it) }
        HomeLink(Res.string.home_elo_rules, onEloRulesClick)
        HomeLink(Res.string.home_probabilities, onProbabilitiesClick)
        HomeLink(Res.string.home_about, onAboutClick)
    }
}

/**
 * Gray, semibold header with extra top padding that separates the menu groups.
 */
@Composable
private fun SectionTitle(title: StringResource) {
    Text(
        text = stringResource(title),
        modifier = Modifier.padding(top = 8.dp),
        color = SectionGray,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp
    )
}

/** Filled button of a main entry (games, duels, sign-in). */
@Composable
private fun HomeButton(label: StringResource, color: Color, onClick: () -> Unit) {
    // Full-width button filled with the given colour, so each mode keeps its own colour.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = color)
    ) {
        Text(stringResource(label), fontSize = 16.sp)
    }
}

/** Outlined button of a secondary entry. */
@Composable
private fun HomeLink(label: StringResource, onClick: () -> Unit) {
    // Same full width as HomeButton but outlined, giving secondary entries a lighter look than the
    // coloured mode buttons.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(label))
    }
}

/** Level of one mode, in the level's colour. */
@Composable
private fun LevelBadge(mode: String, level: Int, modifier: Modifier) {
    // Background and text colours both come from PlayerLevels for this level, under a rounded clip
    // with a light gray border; the mode name sits above the level's name.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(PlayerLevels.getLevelColor(level)))
            .border(1.dp, Color(0xFFCCCCCC), RoundedCornerShape(8.dp))
            .padding(6.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(mode, color = Color(PlayerLevels.getLevelTextColor(level)), fontSize = 12.sp)
            Text(
                PlayerLevels.getLevelName(level),
                color = Color(PlayerLevels.getLevelTextColor(level)),
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp
            )
        }
    }
}
