package top.myrest.myflow

import cn.hutool.core.io.FileUtil
import java.awt.Robot
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.io.File
import java.net.ServerSocket
import kotlin.test.fail
import org.dizitart.no2.objects.filters.ObjectFilters
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.ActionWindowProvider
import top.myrest.myflow.component.Composes
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.event.ActionResultShouldExecuteEvent
import top.myrest.myflow.event.ActionTextChangedEvent
import top.myrest.myflow.event.EventBus

/**
 * Starts the program once per test JVM, in the dev app dir under the working directory, with a
 * free HTTP port and a browser that records the URLs it is asked to open.
 */
object TestApp {
    /**
     * Binding port 0 makes the system pick a free port; the socket is closed at once so the
     * program can bind that number.
     */
    val httpPort = ServerSocket(0).use { it.localPort }
    private val openedUrlsFile = File("xdg/opened.txt").absoluteFile
    val robot by lazy { Robot().apply { autoDelay = 30 } }

    /**
     * Being lazy, this runs once, on the first read of provider. The app dir is wiped first, and
     * the config is written before main() so its http-port is read at start.
     */
    private val started by lazy {
        File("MyFlowDev").deleteRecursively()
        FileUtil.writeUtf8String("http-port: $httpPort\n", File("MyFlowDev/myflow.yml").absoluteFile)
        writeBrowser(File("xdg"))
        main()
        await { AppInfo.actionWindow.isVisible() }
    }

    val provider: ActionWindowProvider
        get() = started.let { Composes.actionWindowProvider!! }

    /**
     * Writes a script that appends each URL it gets to opened.txt, a desktop entry that runs it
     * for http and https URLs, and a mimeapps.list making that entry the default for both schemes.
     */
    fun writeBrowser(relativeDir: File) {
        val dir = relativeDir.absoluteFile
        val script = File(dir, "browser.sh").absoluteFile
        FileUtil.writeUtf8String("#!/bin/sh\necho \"\$1\" >> ${File(dir, "opened.txt").absolutePath}\n", script)
        script.setExecutable(true)
        FileUtil.writeUtf8String(
            "[Desktop Entry]\nType=Application\nName=Browser\nExec=$script %u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\n",
            File(dir, "data/applications/browser.desktop")
        )
        FileUtil.writeUtf8String(
            "[Default Applications]\nx-scheme-handler/http=browser.desktop\nx-scheme-handler/https=browser.desktop\n",
            File(dir, "config/mimeapps.list")
        )
    }

    /**
     * A process builder for a JVM on this class path that runs the given main class.
     */
    fun childJvm(mainClass: String, vararg jvmArgs: String) =
        ProcessBuilder(ProcessHandle.current().info().command().get(), *jvmArgs, "-cp", System.getProperty("java.class.path"), mainClass)

    /**
     * Polls every 50 ms and returns at once if the condition already holds; fails after timeoutMs.
     */
    fun await(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
            Thread.sleep(50)
        }
    }

    /**
     * Sets the pin's text and waits for the query its change event runs.
     */
    fun query(text: String, pin: ActionKeywordPin = Composes.mainPin): List<ActionResult> {
        provider.setAction(pin, text)
        EventBus.emit(ActionTextChangedEvent(text, pin)).get()
        return provider.getActionResults(pin)
    }

    fun execute(result: ActionResult, pin: ActionKeywordPin = Composes.mainPin, callbackIdx: Int = 0) {
        EventBus.emit(ActionResultShouldExecuteEvent(pin, result, callbackIdx)).get()
    }

    /**
     * Empties every repository, as a database freshly made to import into.
     */
    fun clearDb() = MyDb.db.listRepositories().forEach { MyDb.getRepo(Class.forName(it)).remove(ObjectFilters.ALL) }

    fun clipboardText(): String = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String

    /**
     * Empty until the browser script first runs, since its first append creates the file.
     */
    fun openedUrls(): List<String> = if (openedUrlsFile.exists()) openedUrlsFile.readLines() else emptyList()

    /**
     * Each character is one key code pressed without Shift, so capitals and shifted symbols come
     * out as their unshifted key.
     */
    fun type(text: String) = text.forEach { key(KeyEvent.getExtendedKeyCodeForChar(it.code)) }

    /**
     * Keys go down in order and up in reverse, so keys listed first hold while the later keys are
     * pressed, as with Ctrl+L.
     */
    fun key(vararg codes: Int) {
        codes.forEach { robot.keyPress(it) }
        codes.reversed().forEach { robot.keyRelease(it) }
    }

    fun click(x: Int, y: Int) {
        robot.mouseMove(x, y)
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK)
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK)
    }

    /**
     * Types a path into the open file dialog and confirms it.
     */
    fun chooseInDialog(file: File) {
        // The fixed sleeps give the dialog time to appear and the field that Ctrl+L brings up time
        // to take focus.
        Thread.sleep(2000)
        key(KeyEvent.VK_CONTROL, KeyEvent.VK_L)
        Thread.sleep(300)
        type(file.absolutePath)
        key(KeyEvent.VK_ENTER)
    }
}
