/*
 * Renders a formatted text and a die image under the French and then the English default locale,
 * checking that the localized strings come out with their arguments filled in. The finally block
 * puts the saved locale back so later tests do not run in whichever language the loop ended on.
 */
package zenvinex.composeapp.generated.resources

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.junit.Test
import java.util.Locale

@OptIn(ExperimentalTestApi::class)
class ResourcesTest {
    /** A text with arguments and a die face, loaded the way the game screens load them, in French and English. */
    @Test
    fun textsAndImagesLoadInBothLanguages() {
        val saved = Locale.getDefault()
        try {
            for ((lang, turn, die) in listOf(Triple("fr", "Tour 3/14", "Dé : 5"), Triple("en", "Turn 3/14", "Die: 5"))) {
                // The locale is set before runComposeUiTest, because the strings are resolved
                // while the content is composed.
                Locale.setDefault(Locale(lang))
                runComposeUiTest {
                    setContent {
                        Text(stringResource(Res.string.tour_format, 3, 14))
                        Image(painterResource(Res.drawable.de5_rouge), stringResource(Res.string.dice_value_description, 5))
                    }
                    onNodeWithText(turn).assertExists()
                    onNodeWithContentDescription(die).assertExists()
                }
            }
        } finally {
            Locale.setDefault(saved)
        }
    }
}
