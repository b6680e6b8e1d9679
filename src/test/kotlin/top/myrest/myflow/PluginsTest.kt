package top.myrest.myflow

import io.ktor.server.engine.ApplicationEngine
import java.io.File
import java.net.URL
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.ActionKeywordHandler
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.action.ActionRequireArgHandler
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.ActionResultCallback
import top.myrest.myflow.action.ActionResultCallbackExtension
import top.myrest.myflow.action.Actions
import top.myrest.myflow.component.SettingsContent
import top.myrest.myflow.data.DataSyncService
import top.myrest.myflow.data.DataSyncServices
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionKeywordScene
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.event.AppStartedEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.http.HttpServices
import top.myrest.myflow.plugin.ParsedPluginInfo
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins

class PluginsTest {

    class EchoHandler : ActionKeywordHandler {
        /**
         * The result's id lists the detected argument types, e.g. "FILE,URL,STRING", so tests can
         * read how the input was split.
         */
        override fun queryAction(param: ActionParam) = listOf(ActionResult(param.args.joinToString(",") { it.type.name }))
    }

    class RecordingSyncService : DataSyncService {
        override fun start() { events += "start" }
        override fun stop() { events += "stop" }
        override fun writeData(data: String) {}
        override fun getSettingsContent(): SettingsContent? = null

        companion object {
            /**
             * Kept on the companion so the test can read it from whichever instance the app
             * creates from the class name.
             */
            val events = mutableListOf<String>()
        }
    }

    class BrokenModule {
        companion object {
            /**
             * Loading this class throws, which stands for a module whose class cannot be loaded.
             */
            init { error("broken module class") }
        }
    }

    private fun spec(id: String, block: PluginSpecification.() -> Unit = {}) = PluginSpecification().apply { this.id = id }.apply(block)

    @Test
    fun `plugin info is put, kept while running, updated and removed with its handler lookups`() {
        TestApp.provider
        val echo = EchoHandler()
        val spec = spec("test.plugin") {
            actions = listOf(PluginSpecification.ActionKeywordProps().apply { handler = EchoHandler::class.java.name; keywords = listOf("echo"); logo = "echo.png" })
        }
        Plugins.putInfo(ParsedPluginInfo("", spec, PluginState.RUNNING, actionHandlerMap = mapOf(EchoHandler::class.java.name to echo)))
        // A STOPPED entry does not replace a RUNNING one, as the next assertion shows.
        Plugins.putInfo(ParsedPluginInfo("", spec, PluginState.STOPPED))
        assertEquals(PluginState.RUNNING, Plugins.getInfo("test.plugin")!!.state)
        assertEquals("test.plugin", Plugins.getActionHandler(EchoHandler::class.java.name)!!.pluginId)
        assertEquals("echo.png", Plugins.getKeywordProps(EchoHandler::class.java.name)!!.logo)
        Plugins.updateState("test.plugin", PluginState.STOPPED)
        // Passing true leaves stopped plugins out of the listing.
        assertFalse(Plugins.listPluginInfo(true).any { it.specification.id == "test.plugin" })
        Plugins.removeInfo("test.plugin")
        // Removing the plugin also drops the lookups of its handlers.
        assertNull(Plugins.getActionHandler(EchoHandler::class.java.name))
    }

    @Test
    fun `keywords register lowercase, invalid or disabled ones are refused, typed args get their types`() {
        TestApp.provider
        val handler = EchoHandler()
        // Registered as "Echo", but the lookup with "ECHO" below finds it, so keyword matching
        // ignores case.
        Actions.register("Echo", handler)
        // A keyword containing a space is refused.
        Actions.register("bad word", handler)
        // "#" is kept as a special keyword, not an ordinary one.
        Actions.register("#", handler)
        assertEquals(handler, Actions.getHandlers("ECHO").single().handler)
        assertTrue(Actions.getHandlers("bad word").isEmpty())
        assertTrue("#" in Actions.getSpecialKeywords())
        val dir = File(".").absoluteFile.canonicalPath
        // An existing directory is typed FILE, an http(s) address URL, and anything else STRING.
        assertEquals(listOf("FILE,URL,STRING"), TestApp.query("echo $dir https://example.com/x word").map { it.actionId })
        Actions.remove("echo", handler)
        Actions.remove("#", handler)
        assertTrue(Actions.getHandlers("echo").isEmpty())

        AppInfo.runtimeProps.disabledActionHandlers = listOf(EchoHandler::class.java.name)
        // The handler is disabled at registration time, so it stays absent even after the list is
        // cleared.
        Actions.register("echo", handler)
        AppInfo.runtimeProps.disabledActionHandlers = emptyList()
        assertTrue(Actions.getHandlers("echo").isEmpty())
    }

    @Test
    fun `arg modes gate queries by emptiness and type`() {
        fun handler(mode: Pair<ActionArgMode, List<ActionArgType>>) = object : ActionRequireArgHandler() {
            override val argRequireMode = mode
            override fun queryArgAction(param: ActionParam) = listOf(ActionResult("hit"))
        }
        fun hits(h: ActionRequireArgHandler, vararg types: ActionArgType) =
            h.queryAction(ActionParam(ActionKeywordScene.MAIN, "", "k", types.map { ActionParam.Arg("v", it) })).size
        val nothing = handler(ActionArgMode.NOTHING to listOf(ActionArgType.STRING))
        // NOTHING accepts no argument or an argument of a listed type; a FILE argument gets no
        // results.
        assertEquals(listOf(1, 1, 0), listOf(hits(nothing), hits(nothing, ActionArgType.STRING), hits(nothing, ActionArgType.FILE)))
        val empty = handler(ActionArgMode.emptyArgMode)
        // The empty mode answers only when there are no arguments.
        assertEquals(listOf(1, 0), listOf(hits(empty), hits(empty, ActionArgType.STRING)))
        val notEmpty = handler(ActionArgMode.REQUIRE_NOT_EMPTY to listOf(ActionArgType.URL))
        // REQUIRE_NOT_EMPTY needs at least one argument, and it must be of a listed type (URL).
        assertEquals(listOf(0, 0, 1), listOf(hits(notEmpty), hits(notEmpty, ActionArgType.STRING), hits(notEmpty, ActionArgType.URL)))
    }

    @Test
    fun `callback extensions extend supported results unless disabled or excluded`() {
        TestApp.provider
        val extension = object : ActionResultCallbackExtension {
            override fun isSupport(result: Any) = result == "extend me"
            override fun getExtendedCallbacks(result: Any) = listOf(ActionResultCallback(label = "extended"))
        }
        ActionCallbackExtensions.register("test.ext", extension)
        try {
            assertEquals(listOf("extended"), ActionCallbackExtensions.getExtendedCallbacks("extend me").map { it.meaningfulLabel })
            assertTrue(ActionCallbackExtensions.getExtendedCallbacks("other").isEmpty())
            // Extensions named in the exclusion set by class name are skipped.
            assertTrue(ActionCallbackExtensions.getExtendedCallbacks("extend me", setOf(extension.javaClass.name)).isEmpty())
        } finally {
            ActionCallbackExtensions.remove(extension)
        }
        AppInfo.runtimeProps.disabledCallbackExtensions = listOf(extension.javaClass.name)
        // The extension is disabled at registration time, so it is never added, even after the
        // list is cleared.
        ActionCallbackExtensions.register("test.ext", extension)
        AppInfo.runtimeProps.disabledCallbackExtensions = emptyList()
        assertFalse(extension in ActionCallbackExtensions.getExtensions())
    }

    @Test
    fun `enabled data sync services start when the app has started`() {
        TestApp.provider
        val name = RecordingSyncService::class.java.name
        Plugins.putInfo(ParsedPluginInfo("", spec("test.sync") {
            dataSyncServices = listOf(PluginSpecification.NamedService(name, "sync"))
        }, PluginState.RUNNING, classLoader = javaClass.classLoader))
        AppInfo.runtimeProps.enabledDataSyncServices += name
        // AppStartedEvent starts the enabled services. get() waits until that has happened.
        EventBus.emit(AppStartedEvent()).get()
        DataSyncServices.stopService(name)
        assertEquals(listOf("start", "stop"), RecordingSyncService.events)
        AppInfo.runtimeProps.enabledDataSyncServices -= name
        Plugins.updateState("test.sync", PluginState.STOPPED)
        Plugins.removeInfo("test.sync")
    }

    @Test
    fun `an http module whose class cannot be loaded is skipped and the others still register`() {
        TestApp.provider
        // Each module is written as a class name plus a method name. One class does not exist and
        // the other throws while loading.
        Plugins.putInfo(ParsedPluginInfo("", spec("test.http") { httpModules = listOf("no.such.Module.start", BrokenModule::class.java.name + ".start") }, PluginState.RUNNING, classLoader = javaClass.classLoader))
        // the server started with the app is stopped, so the modules register anew
        val engine = HttpServices::class.java.getDeclaredField("httpEngine").apply { isAccessible = true }
        (engine.get(HttpServices) as ApplicationEngine).stop(100, 500)
        // Cleared so that the next start builds a fresh engine that registers the modules.
        engine.set(HttpServices, null)
        try {
            HttpServices.startHttpServer()
            // The built-in route still answers even though both plugin modules failed.
            assertEquals("Hello!", URL("http://localhost:${TestApp.httpPort}/hello").readText())
        } finally {
            Plugins.updateState("test.http", PluginState.STOPPED)
            Plugins.removeInfo("test.http")
        }
    }

    @Test
    fun `placeholder updates are counted until a focus mode closes`() {
        TestApp.provider
        val updater = ActionPlaceholderUpdater.getUpdater("top.myrest.myflow.action.ActionPlaceholderDefaultUpdater")!!
        var shown = ""
        updater.updatePlaceholder { shown = it }
        // With no focus mode open, the default text is shown and the update count rises.
        assertEquals("Run Anything", shown)
        assertTrue(updater.count > 0)
        Actions.closeFocusedData(null)
        // Closing the focused data resets the count to 0.
        assertEquals(0, updater.count)
    }
}
