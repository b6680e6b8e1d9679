/*
 * Checks the state the program reaches once TestApp has started it. This covers the visible action
 * window, the dev app dir with its config and database, the builtin plugin's handlers and
 * extensions, the Lucene index directory and the hello HTTP module. The exit path runs in a child
 * JVM from its own working directory, and its output is captured to a log file for inspection.
 */
package top.myrest.myflow

import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.dizitart.no2.IndexOptions
import org.dizitart.no2.IndexType
import org.dizitart.no2.objects.filters.ObjectFilters
import org.junit.jupiter.api.Test
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.Actions
import top.myrest.myflow.action.RandomGeneratorActionHandler
import top.myrest.myflow.action.extension.PreviewFileCallbackExtension
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.plugin.Plugins

class StartTest {

    @Test
    fun `start shows the window and keeps config and database under the app dir`() {
        TestApp.provider
        assertTrue(AppInfo.actionWindow.isVisible())
        // The relative path resolves under the working directory, where TestApp deletes MyFlowDev
        // and recreates it before main runs.
        assertTrue(File("MyFlowDev/myflow.db").isFile)
        // the config written before the start is read back
        assertEquals(TestApp.httpPort, AppInfo.runtimeProps.httpPort)
        assertEquals(File("MyFlowDev/myflow.yml").absoluteFile, AppInfo.configurationFile)
    }

    @Test
    fun `builtin plugin registers the handlers and extensions of plugin-spec yml`() {
        TestApp.provider
        val info = Plugins.getInfo(AppInfo.BUILTIN_PLUGIN_ID)!!
        // The builtin plugin registers exactly ten action handlers.
        assertEquals(10, info.actionHandlerMap.size)
        assertTrue(Actions.getHandlers("random").single().handler is RandomGeneratorActionHandler)
        // Keyword props are looked up by the handler's class name.
        assertEquals("logos/random.png", Plugins.getKeywordProps(RandomGeneratorActionHandler::class.java.name)!!.logo)
        assertTrue(ActionCallbackExtensions.getExtensions().any { it is PreviewFileCallbackExtension })
        assertEquals(listOf("top.myrest.myflow.http.HttpServices.helloModule"), info.specification.httpModules)
    }

    @Test
    fun `database is opened with the lucene text index`() {
        TestApp.provider
        val repo = MyDb.getRepo(DataTest.NoteDoc::class.java)
        // The repository stays open for the whole test JVM, so the text index may already exist.
        if (!repo.hasIndex("text")) repo.createIndex("text", IndexOptions.indexOptions(IndexType.Fulltext))
        MyDb.insertDoc(DataTest.NoteDoc(text = "lucene start"))
        // "lucene*" is a wildcard text query served by the Lucene index, whose files live under
        // MyFlowDev/.dbindexes.
        assertEquals(listOf("lucene start"), repo.find(ObjectFilters.text("text", "lucene*")).map { it.text })
        assertTrue(File("MyFlowDev/.dbindexes").isDirectory)
    }

    @Test
    fun `hello module answers on the http port`() {
        TestApp.provider
        // The port was found by binding port 0 and releasing it, and the started server must
        // answer on it.
        assertEquals("Hello!", URL("http://localhost:${TestApp.httpPort}/hello").readText())
    }

    @Test
    fun `exit result ends the program after closing the database, executors and sync services`() {
        val dir = File("exit-run").absoluteFile.apply { mkdirs() }
        // The child runs inside exit-run, so its dev app dir is kept apart from this JVM's.
        val process = TestApp.childJvm("top.myrest.myflow.exit.ExitRunKt", "-Dmyflow.dev=true", "-Dskiko.renderApi=SOFTWARE")
            .directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "out.log")).start()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue())
        val log = File(dir, "out.log").readText()
        assertTrue(log.contains("Nitrite database has been closed successfully"), log)
        assertTrue(log.contains("shutdown async task thread executor"), log)
        // indexOf returns -1 for missing text. Requiring the start index in 0 until the stop index
        // checks that both lines exist and that start comes first.
        assertTrue(log.indexOf("sync service started") in 0 until log.indexOf("sync service stopped"), log)
    }
}
