/*
 * Renders single components in a headless Compose UI test and checks what a user sees or chooses.
 * Two of the tests read TestApp.provider first, which starts the program once per JVM before
 * content is set. The markdown test renders on its own inside MaterialTheme.
 */
package top.myrest.myflow

import androidx.compose.material.MaterialTheme
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.highlight
import top.myrest.myflow.action.plain
import top.myrest.myflow.component.MyMarkdownText
import top.myrest.myflow.component.ResultTitleViewer
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingCombo

@OptIn(ExperimentalTestApi::class)
class ComponentsTest {

    @Test
    fun `result title viewer shows the title and falls back to it for a blank subtitle`() = runComposeUiTest {
        TestApp.provider
        setContent { ResultTitleViewer(ActionResult("r", logo = "logos/random.png", title = listOf("Hello ".plain, "World".highlight))) }
        // Two nodes are expected. One is the title, whose plain and highlighted parts join into
        // "Hello World". The other is the subtitle, which shows the title text because no subtitle
        // is given.
        onAllNodesWithText("Hello World").assertCountEquals(2)
    }

    @Test
    fun `markdown text renders headings and paragraphs`() = runComposeUiTest {
        setContent { MaterialTheme { MyMarkdownText("# Guide\n\nFirst paragraph") } }
        onNodeWithText("Guide").assertExists()
        onNodeWithText("First paragraph").assertExists()
    }

    @Test
    fun `setting checkbox and combo report the user's choice`() = runComposeUiTest {
        TestApp.provider
        var checked = false
        var picked = ""
        setContent {
            MaterialTheme {
                // The callbacks only write local variables, and the assertions read those
                // variables after waitForIdle.
                SettingCheckBox("Enable", checked) { checked = it }
                SettingCombo("Engine", value = "", menus = listOf("google", "bing"), valueMapper = { it }, onMenuClick = { picked = it })
            }
        }
        onNodeWithText("Enable").performClick()
        // The combo shows the bundle's "none" text for its empty value. Clicking that label opens
        // the menu whose "bing" entry is clicked next.
        onNodeWithText(AppInfo.currLanguageBundle.shared.none).performClick()
        onNodeWithText("bing").performClick()
        // Lets recomposition and the click callbacks settle before the local variables are
        // checked.
        waitForIdle()
        assertEquals(true, checked)
        assertEquals("bing", picked)
    }
}
