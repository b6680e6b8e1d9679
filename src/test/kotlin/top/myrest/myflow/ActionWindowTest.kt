/*
 * End-to-end tests of the action window run against the shared TestApp. Before each test the
 * window is shown on the main pin. Tests drive it through the provider, simulated native events, a
 * Robot and the rows that query returns, and use await for asynchronous effects. They change
 * runtime props, the database, the clipboard and files in a per-process temp directory, and some
 * restore the props they change. Hotkeys are fed straight into NativeHooks, so its key-press
 * counting and 400 ms interval shape the timing here.
 */
package top.myrest.myflow

import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import com.github.kwhat.jnativehook.mouse.NativeMouseEvent
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.io.File
import kotlin.concurrent.thread
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import top.myrest.myflow.TestApp.await
import top.myrest.myflow.TestApp.execute
import top.myrest.myflow.TestApp.query
import top.myrest.myflow.action.ActionKeywordHandler
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.Actions
import top.myrest.myflow.action.UnpinKeywordActionHandler
import top.myrest.myflow.action.WebSearchActionHandler
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.db.KeyValueRepo
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.enumeration.ActionKeywordScene
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.enumeration.KeyCode
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.NativeHooks
import top.myrest.myflow.event.NativeKeyPressedEvent
import top.myrest.myflow.event.NativeKeyReleasedEvent
import top.myrest.myflow.event.NativeMousePressedEvent
import top.myrest.myflow.plugin.Plugins

class ActionWindowTest {

    private val provider get() = TestApp.provider
    private val main = Composes.mainPin
    private val window get() = AppInfo.actionWindow
    /**
     * Named with the process id so that concurrent test runs do not share files.
     */
    private val tempDir = File(System.getProperty("java.io.tmpdir"), "myflowtest${ProcessHandle.current().pid()}").apply { mkdirs() }

    @BeforeEach
    fun showOnMainPin() {
        // Resets the window's pin state, pins the main keyword and shows the window; the fixed
        // pause after it becomes visible lets it settle before input.
        provider.getState()!!.pinWindow(false, true)
        provider.pinActionKeyword(main)
        window.showWindow()
        await { window.isVisible() }
        Thread.sleep(700)
    }

    private fun pressKeys(vararg codes: KeyCode) {
        // Presses go in order and releases in reverse, like a real chord, so NativeHooks sees all
        // the keys held together and its held-key set empties afterwards.
        codes.forEach { NativeHooks.nativeKeyPressed(NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, 0, 0, it.keyCode, NativeKeyEvent.CHAR_UNDEFINED, 0)) }
        codes.reversed().forEach { NativeHooks.nativeKeyReleased(NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_RELEASED, 0, 0, it.keyCode, NativeKeyEvent.CHAR_UNDEFINED, 0)) }
    }

    private fun pressOutside() {
        Thread.sleep(1600)
        // Example: for a window at (100, 200) sized 600 by 400, the press lands at (750, 650).
        val outside = window.getLocation().let { java.awt.Point(it.x + window.getWidth() + 50, it.y + window.getHeight() + 50) }
        // The press goes straight onto the event bus, and get waits for that emission to finish.
        EventBus.emit(NativeMousePressedEvent(NativeMouseEvent.NATIVE_MOUSE_PRESSED, 0, outside.x, outside.y, 1, 1)).get()
    }

    private fun clickInput() = await {
        val location = window.getLocation()
        // Clicks 100 px into the text field at its vertical middle and retries until the provider
        // reports focus.
        TestApp.click(location.x + 100, location.y + provider.getActionTextFieldLocationOffset().y + provider.getActionTextFieldHeight() / 2)
        Thread.sleep(200)
        provider.hasFocus()
    }

    private fun pin(pinName: String): ActionKeywordPin {
        // Builds a pinned-scene pin from the builtin plugin's declared action with this pin name,
        // using that action's first keyword.
        val props = Plugins.getInfo(AppInfo.BUILTIN_PLUGIN_ID)!!.specification.actions.first { it.pinName == pinName }
        return ActionKeywordPin(AppInfo.BUILTIN_PLUGIN_ID, pinName, props.keywords.first(), props.nameBundleId, ActionKeywordScene.PINNED_KEYWORD, props.handler)
    }

    @Test
    fun `typed keyword lists results best score first and Enter runs the selected one`() {
        Actions.register("rank", object : ActionKeywordHandler {
            // The low score is listed first, so the assertion checks the sort rather than the
            // order in which rows were added.
            override fun queryAction(param: ActionParam) = listOf(ActionResult("low", score = 10), ActionResult("high", score = 90))
        })
        assertEquals(listOf("high", "low"), query("rank").map { it.actionId })

        provider.setAction(main, "")
        clickInput()
        TestApp.type("search hello world")
        await { provider.getActionResults(main).size > 1 }
        // The second row's first callback result must appear among the opened URLs after Down
        // selects that row and Enter runs it.
        val second = provider.getActionResults(main)[1].callbacks.first().result
        TestApp.key(KeyEvent.VK_DOWN)
        TestApp.key(KeyEvent.VK_ENTER)
        await { second in TestApp.openedUrls() }
    }

    @Test
    fun `import applies a config file and imports any other file into the database`() {
        val updater = AppInfo.runtimeProps.actionPlaceholderUpdater
        val config = File(tempDir, "myflow.yml")
        config.writeText("action-placeholder-updater: top.myrest.myflow.action.ActionPlaceholderDatetimeUpdater\nhttp-port: ${TestApp.httpPort}\n")
        // Runs the import on another thread so this one can answer its file dialog with
        // chooseInDialog.
        thread { execute(query("import").single()) }
        TestApp.chooseInDialog(config)
        await { AppInfo.runtimeProps.actionPlaceholderUpdater.endsWith("DatetimeUpdater") }
        // Restores the updater so later tests see the configured one.
        AppInfo.runtimeProps.actionPlaceholderUpdater = updater

        KeyValueRepo.save("import.key", "imported")
        val data = File(tempDir, "data.json")
        // Exports, wipes and re-imports the database; the key reappearing shows that a non-config
        // file takes the database path.
        MyDb.exportTo(data)
        TestApp.clearDb()
        thread { execute(query("import").single()) }
        TestApp.chooseInDialog(data)
        await { KeyValueRepo.getString("import.key") == "imported" }
    }

    @Test
    fun `chosen file becomes the file argument of the input`() {
        val file = File(tempDir, "chosen.txt").apply { writeText("x") }
        thread { execute(query("choose").single()) }
        TestApp.chooseInDialog(file)
        // The chosen file's absolute path is appended to the keyword after a space.
        await { provider.getAction() == "choose ${file.absolutePath}" }
        // With the path present, the keyword gives no rows.
        assertTrue(query(provider.getAction()).isEmpty())
    }

    @Test
    fun `help result and toolbar icon open the guide url`() {
        val opened = TestApp.openedUrls().size
        execute(query("help").single())
        // Only URLs opened after the count taken above are compared, so URLs from earlier tests do
        // not matter.
        await { TestApp.openedUrls().drop(opened) == listOf(AppInfo.guideDocUrl) }
        // the help icon of the main toolbar, at the end of the input row
        val location = window.getLocation()
        TestApp.click(location.x + window.getWidth() - 22, location.y + provider.getActionTextFieldLocationOffset().y + provider.getActionTextFieldHeight() / 2)
        await { TestApp.openedUrls().drop(opened) == listOf(AppInfo.guideDocUrl, AppInfo.guideDocUrl) }
        assertEquals("http://localhost/en-us/guide/myflow/user", AppInfo.guideDocUrl)
    }

    @Test
    fun `random gives one value, a lone alt refreshes it and enter copies it`() {
        val first = query("random 8").single()
        assertEquals(8, first.titleString.length)
        val value = first.titleString
        val alt = KeyCode.VC_ALT.keyCode
        // the alt listener starts with the result's content, so the press is repeated until it is seen
        await {
            // Emitted on the bus with inApp true and not through NativeHooks, so no hotkey
            // matching takes place; get waits for the listeners.
            EventBus.emit(NativeKeyPressedEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, 0, 0, alt, NativeKeyEvent.CHAR_UNDEFINED, 0, true)).get()
            EventBus.emit(NativeKeyReleasedEvent(NativeKeyEvent.NATIVE_KEY_RELEASED, 0, 0, alt, NativeKeyEvent.CHAR_UNDEFINED, 0, true)).get()
            Thread.sleep(300)
            provider.getActionResults(main).single().titleString != value
        }
        // The value read after the loop ends is what running the row must copy.
        val refreshed = provider.getActionResults(main).single().titleString
        execute(provider.getActionResults(main).single())
        assertEquals(refreshed, TestApp.clipboardText())
        assertFalse(window.isVisible())
    }

    @Test
    fun `random args pick the alphabet, case, length and range`() {
        assertTrue(query("random upper abc 6").single().titleString.matches(Regex("[A-Z]{6}")))
        // lower with no alphabet argument gives letters and digits, and with no arguments the
        // length is 32.
        assertTrue(query("random lower 40").single().titleString.matches(Regex("[a-z0-9]{40}")))
        assertEquals(32, query("random").single().titleString.length)
        // Bounds are inclusive: 5,7 may give 5, 6 or 7, and 4,4 gives only 4.
        assertTrue(query("random int 5,7").single().titleString.toLong() in 5..7)
        assertEquals("4", query("random int 4,4").single().titleString)
        // Reversed bounds 7,5 still give a value in 5..7.
        assertTrue(query("random int 7,5").single().titleString.toLong() in 5..7)
        assertEquals(3, query("random chinese 3").single().titleString.length)
        assertTrue(query("random color").single().titleString.matches(Regex("HEX: 0xFF[0-9A-F]{6}, RGBA\\(\\d+, \\d+, \\d+, 255\\)")))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `web search gives a row per selected engine and its settings pick the engines`() {
        // Gives one row per engine in engineMap while every engine is selected.
        assertEquals(WebSearchActionHandler.engineMap.size, query("search hello world").size)
        // Here abc alone gives no rows, and a URL gives exactly one row, which opens that URL.
        assertTrue(query("search abc").isEmpty())
        val open = query("search https://example.com/page").single()
        execute(open)
        await { "https://example.com/page" in TestApp.openedUrls() }

        val content = WebSearchActionHandler().getCustomizeSettingContent()
        runComposeUiTest {
            setContent { content.settingsContent(object : FuncPageScope {}, AppInfo.BUILTIN_PLUGIN_ID) }
            // Clicking the Bing label turns that engine off; the same click further down turns it
            // back on and restores the full count.
            onNodeWithText("Bing").performClick()
            waitForIdle()
        }
        val rows = query("search hello world")
        assertEquals(WebSearchActionHandler.engineMap.size - 1, rows.size)
        assertTrue(rows.none { it.actionId == "web.search.bing" })
        runComposeUiTest {
            setContent { content.settingsContent(object : FuncPageScope {}, AppInfo.BUILTIN_PLUGIN_ID) }
            onNodeWithText("Bing").performClick()
            waitForIdle()
        }
        assertEquals(WebSearchActionHandler.engineMap.size, query("search hello world").size)
    }

    @Test
    fun `meta space hides the window on the main pin and shows it again`() {
        pressKeys(KeyCode.VC_META, KeyCode.VC_SPACE)
        // Meta+Space toggles the window: the first chord hides it, and the second shows it again
        // with the input cleared.
        await { !window.isVisible() }
        provider.setAction(main, "old")
        pressKeys(KeyCode.VC_META, KeyCode.VC_SPACE)
        await { window.isVisible() && provider.getAction() == "" }

        execute(query("window").single())
        // Running the window keyword hides the window.
        assertFalse(window.isVisible())
    }

    @Test
    fun `control twice pins the window so an outside press keeps it, unpinned it hides and saves the config`() {
        // Two lone Control presses, back to back within the 400 ms interval, form a double press.
        pressKeys(KeyCode.VC_CONTROL)
        pressKeys(KeyCode.VC_CONTROL)
        await { provider.getState()!!.isPinned() }
        pressOutside()
        assertTrue(window.isVisible())

        Thread.sleep(500)
        pressKeys(KeyCode.VC_CONTROL)
        pressKeys(KeyCode.VC_CONTROL)
        await { !provider.getState()!!.isPinned() }
        clickInput()
        // A marker param whose presence in the config file shows that hiding the window saved the
        // config.
        AppInfo.runtimeProps.paramMap["pin.test"] = "saved"
        pressOutside()
        await { !window.isVisible() }
        assertTrue(AppInfo.configurationFile.readText().contains("pin.test"))
    }

    @Test
    fun `unpin lists pinned keywords by prefix and unpins the chosen or active one but never main`() {
        val random = provider.pinOrOpenExist(pin("Random"))
        provider.pinOrOpenExist(pin("Search"))
        assertTrue(random.pinId in AppInfo.runtimeProps.pinActions)
        provider.pinActionKeyword(main)
        // The prefix ran matches only the Random pin.
        val rows = query("unpin ran")
        assertEquals(listOf("keyword.unpin:Random"), rows.map { it.actionId })
        execute(rows.single())
        // Unpinning removes the pin from both the provider and the saved pinActions.
        assertFalse(random in provider.getPinnedKeywords(false))
        assertFalse(random.pinId in AppInfo.runtimeProps.pinActions)
        // Main never appears among the unpin rows.
        assertEquals(listOf("keyword.unpin:Search"), query("unpin").map { it.actionId })

        val handler = Plugins.getActionHandler(UnpinKeywordActionHandler::class.java.name)!!.handler
        // With main active the hotkey trigger leaves it pinned; with Search active it unpins
        // Search and leaves main pinned and active.
        handler.triggerOnHotEvent(HotEventType.HOTKEY)
        assertTrue(main in provider.getPinnedKeywords(false))
        provider.pinActionKeyword(pin("Search"))
        handler.triggerOnHotEvent(HotEventType.HOTKEY)
        assertEquals(listOf(main), provider.getPinnedKeywords(false))
        assertEquals(main, provider.getActiveKeywordPin(false))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `qlexpress focus lists work dir files, moves into directories, runs scripts and keeps the dir`() {
        val dir = File(tempDir, "qe").apply { mkdirs() }
        File(dir, "sub").mkdirs()
        File(dir, "sum.ql").writeText("arg0 + arg1")
        // The handler's work dir is kept in paramMap under its class name.
        AppInfo.runtimeProps.paramMap["top.myrest.myflow.builtin.Qlexpress"] = dir.absolutePath
        execute(query("qe").single())
        await { Actions.getFocusedData(main.pinId) != null }
        // In focus mode an empty query lists the work dir's entries, here the sub directory and
        // the script.
        assertEquals(listOf("sub", "sum.ql"), query("").map { it.titleString }.sorted())
        // the work dir itself and a sibling whose name starts with the work dir's keep their full paths
        val sibling = File(tempDir, "qe-old").apply { mkdirs() }
        for ((arg, file) in listOf("." to dir, "../qe-old" to sibling)) {
            assertEquals(file.canonicalPath, query(arg).first { it.actionId == file.canonicalPath }.titleString)
        }

        // Running a directory row moves the work dir into it, which then shows as the session
        // label.
        execute(query("sub").first { it.actionId == File(dir, "sub").canonicalPath })
        await { Actions.getFocusedData(main.pinId)!!.session.getLabel() == File(dir, "sub").canonicalPath }

        // 1+2*3 gives 7, while the script's arg0 + arg1 on arguments 2 and 3 gives 23, so the
        // arguments reach it as strings.
        for ((script, output) in listOf("1+2*3" to "7", "${File(dir, "sum.ql").absolutePath} 2 3" to "23")) {
            execute(query(script).first())
            await { provider.getActionResults(main).singleOrNull()?.contentHeight == -1 }
            val content = provider.getActionResults(main).single().content!!
            runComposeUiTest {
                setContent { content(true) }
                onNodeWithText(output).assertExists()
            }
        }
        // exit leaves focus mode with no rows, and the last directory stays saved as the work dir.
        assertEquals(emptyList<ActionResult>(), query("exit"))
        assertEquals(null, Actions.getFocusedData(main.pinId))
        assertEquals(File(dir, "sub").canonicalPath, AppInfo.runtimeProps.paramMap["top.myrest.myflow.builtin.Qlexpress"])
    }

    @Test
    fun `text and image file results offer a preview that an outside press closes`() {
        val text = File(tempDir, "note.txt").apply { writeText("preview me") }
        val other = File(tempDir, "data.bin").apply { writeBytes(byteArrayOf(0, 1, 2, 0, 3)) }
        AppInfo.runtimeProps.paramMap["top.myrest.myflow.builtin.Qlexpress"] = tempDir.absolutePath
        execute(query("qe").single())
        await { Actions.getFocusedData(main.pinId) != null }
        // A binary file offers one callback and an image offers two, the second being preview.
        assertEquals(1, query(other.absolutePath).first { it.actionId == other.canonicalPath }.callbacks.size)
        val image = File(AppInfo::class.java.getResource("/logo.png")!!.toURI()).copyTo(File(tempDir, "logo.png"), true)
        assertEquals(2, query(image.absolutePath).first { it.actionId.endsWith("logo.png") }.callbacks.size)

        fun preview(file: File): Window {
            val row = query(file.absolutePath).first { it.actionId == file.canonicalPath }
            assertEquals(AppInfo.currLanguageBundle.shared.preview, row.callbacks[1].meaningfulLabel)
            execute(row, callbackIdx = 1)
            var preview: Window? = null
            // The preview is found as a visible ComposeDialog 800 px wide, and opening it hides
            // the action window.
            await { Window.getWindows().firstOrNull { it is ComposeDialog && it.isVisible && it.width == 800 }.also { preview = it } != null }
            assertFalse(window.isVisible())
            Thread.sleep(1000)
            return preview!!
        }
        fun closeByOutsidePress(preview: Window) {
            // The press is 900 px right of and 750 px below the preview's corner, beyond the 800
            // px-wide dialog, and closing it brings the action window back.
            EventBus.emit(NativeMousePressedEvent(NativeMouseEvent.NATIVE_MOUSE_PRESSED, 0, preview.x + 900, preview.y + 750, 1, 1)).get()
            await { !preview.isDisplayable && window.isVisible() }
        }
        closeByOutsidePress(preview(text))
        // the save button at the title bar's right end leaves an image as it is
        val bytes = image.readBytes()
        val imagePreview = preview(image)
        TestApp.click(imagePreview.x + imagePreview.width - 15, imagePreview.y + 18)
        Thread.sleep(1000)
        assertContentEquals(bytes, image.readBytes())
        closeByOutsidePress(imagePreview)
        // Leaves focus mode so later tests start outside it.
        query("exit")
    }

    @Test
    fun `placeholder is what the configured updater gives`() {
        val configured = AppInfo.runtimeProps.actionPlaceholderUpdater
        // The default updater gives a fixed text; the datetime updater includes the current year,
        // and the simplified Chinese one includes the expected character.
        assertEquals("Run Anything", ActionPlaceholderUpdater.currentUpdater!!.placeholderValue)
        AppInfo.runtimeProps.actionPlaceholderUpdater = "top.myrest.myflow.action.ActionPlaceholderDatetimeUpdater"
        assertTrue(ActionPlaceholderUpdater.currentUpdater!!.placeholderValue.contains(java.time.Year.now().toString()))
        AppInfo.runtimeProps.actionPlaceholderUpdater = "top.myrest.myflow.action.ActionPlaceholderSimplifiedChineseDatetimeUpdater"
        assertTrue(ActionPlaceholderUpdater.currentUpdater!!.placeholderValue.contains("周"))
        AppInfo.runtimeProps.actionPlaceholderUpdater = configured
    }

    @Test
    fun `dragging the input strip moves the window`() {
        Thread.sleep(1000)
        val before = window.getLocation()
        val y = before.y + provider.getActionTextFieldLocationOffset().y + provider.getActionTextFieldHeight() / 2
        TestApp.robot.mouseMove(before.x + 20, y)
        TestApp.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK)
        // Five steps of 10 by 8 px move the pointer 50 px right and 40 px down, and the window
        // must move by exactly that.
        for (step in 1..5) TestApp.robot.mouseMove(before.x + 20 + step * 10, y + step * 8)
        TestApp.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK)
        await { window.getLocation() == java.awt.Point(before.x + 50, before.y + 40) }
        assertNotEquals(before, window.getLocation())
    }
}
