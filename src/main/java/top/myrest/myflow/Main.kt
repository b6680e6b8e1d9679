/*
 * Boots the application in a fixed order: the dev flag and settings first, then the shared
 * typography, the database, the builtin plugin, the action window provider and toolbars, and the
 * window itself. After that it starts the native hooks, the HTTP server and data sync, and emits
 * AppStartedEvent last. Settings are loaded before anything reads AppInfo.runtimeProps. Plugins
 * are registered before the provider is built, because MyActionWindowProvider's init matches the
 * configured pins against Plugins.listPluginInfo. Every class named in the settings or the plugin
 * spec is built through initClass with the one class loader below.
 */
package top.myrest.myflow

import androidx.compose.material.Typography
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import cn.hutool.core.io.resource.ResourceUtil
import com.fasterxml.jackson.module.kotlin.kotlinModule
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import org.dizitart.no2.Nitrite
import org.slf4j.LoggerFactory
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.ActionKeywordHandler
import top.myrest.myflow.action.ActionResultCallbackExtension
import top.myrest.myflow.action.Actions
import top.myrest.myflow.baseimpl.theme.LightTheme
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.ActionWindowKeyHandler
import top.myrest.myflow.component.ActionWindowPreviewKeyHandler
import top.myrest.myflow.component.ActionWindowProvider
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.ThemeProvider
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.data.DataSyncServices
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.db.NitriteLuceneService
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.event.AppBeforeExitEvent
import top.myrest.myflow.event.AppStartedEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.NativeHooks
import top.myrest.myflow.http.HttpServices
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.ParsedPluginInfo
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.initClass

private val log = LoggerFactory.getLogger("top.myrest.myflow.Main")

/**
 * The application's own class loader, used for every reflective initClass call here, so the
 * provider, toolbars, theme and builtin handlers must all be visible to it.
 */
private val loader: ClassLoader = AppInfo::class.java.classLoader

/**
 * Starts the program: settings, database, the builtin plugin, the action window and the services;
 * the database and services are closed by [AppBeforeExitEvent] when the JVM exits.
 */
fun main() {
    // System.getProperty gives null when the property is absent, and Kotlin's String?.toBoolean()
    // is true only for "true" in any letter case, so a missing or other value means false.
    DevProps.isDev = System.getProperty("myflow.dev").toBoolean()
    // Must run before applySettings, which reads the theme class name from runtimeProps.
    ConfigProps.load()
    applySettings()
    AppInfo.typography = Typography(
        h4 = TextStyle(fontSize = 20.sp),
        h5 = TextStyle(fontSize = 16.sp),
        h6 = TextStyle(fontSize = 14.sp),
        subtitle1 = TextStyle(fontSize = 12.sp),
    )
    MyDb.setDb(openDb(AppInfo.appDir))
    loadBuiltinPlugin()

    // A provider class that cannot be built is logged and left null. Startup then goes on with a
    // default height of 60 and window content that draws nothing.
    val provider = runCatching { initClass<ActionWindowProvider>(AppInfo.runtimeProps.actionWindowProvider, loader) }
        .onFailure { log.error("action window provider not found: {}", AppInfo.runtimeProps.actionWindowProvider) }
        .getOrNull()
    Composes.actionWindowProvider = provider
    // Replaces the main toolbar list. Names that fail to instantiate are dropped silently, so the
    // list can be shorter than the configured one.
    AppInfo.getMainToolbars().set(AppInfo.runtimeProps.enabledMainToolbar.mapNotNull {
        runCatching { initClass<ActionKeywordToolbar>(it, loader) }.getOrNull()
    })
    // Size and content are set on the Swing event thread, and invokeAndWait blocks main until they
    // are done, so showWindow below acts on a configured window.
    SwingUtilities.invokeAndWait {
        AppInfo.actionWindow.setSize(AppInfo.runtimeProps.actionWindowInitWidth, provider?.getWindowInitHeight() ?: 60)
        AppInfo.actionWindow.setContent(ActionWindowPreviewKeyHandler, ActionWindowKeyHandler) {
            // The logo painter becomes favIcon, which the provider draws when a pin has no logo of
            // its own.
            provider?.actionWindowContent?.invoke(this, painterResource(AppInfo.LOGO))
        }
    }
    if (AppInfo.runtimeProps.showOnStartup) {
        AppInfo.actionWindow.showWindow()
    }

    NativeHooks.start()
    HttpServices.startHttpServer()
    DataSyncServices.init()
    // openDb disables Nitrite's own shutdown hook, so exit work runs here: the hook emits
    // AppBeforeExitEvent and waits at most 10 seconds for it.
    Runtime.getRuntime().addShutdownHook(Thread {
        EventBus.emit(AppBeforeExitEvent()).get(10, TimeUnit.SECONDS)
    })
    EventBus.emit(AppStartedEvent())
}

/**
 * Language bundle and theme colours from the runtime settings.
 */
internal fun applySettings() {
    LanguageBundle.load()
    // Any exception while building the configured theme falls back to LightTheme. applySettings
    // also runs again on ShouldGloballyReRenderEvent.
    AppInfo.themeColors = runCatching { initClass<ThemeProvider>(AppInfo.runtimeProps.theme, loader) }
        .getOrElse { LightTheme() }
        .provideTheme()
}

/**
 * The database file is <dir>/myflow.db, with its Lucene text index in the same directory; the
 * Kotlin Jackson module lets Nitrite map Kotlin classes.
 */
internal fun openDb(dir: String): Nitrite = Nitrite.builder()
    .filePath("$dir${File.separator}myflow.db")
    .textIndexingService(NitriteLuceneService(dir))
    .registerModule(kotlinModule())
    .disableShutdownHook()
    .openOrCreate()

/**
 * Registers the builtin plugin that [Plugins.PLUGIN_SPEC_NAME] describes: its keyword handlers and
 * callback extensions.
 */
internal fun loadBuiltinPlugin() {
    // The spec is YAML, read as UTF-8 from the classpath resource named by
    // Plugins.PLUGIN_SPEC_NAME.
    val spec = Jackson.yamlMapper.readValue(ResourceUtil.readUtf8Str(Plugins.PLUGIN_SPEC_NAME), PluginSpecification::class.java)
    // Keyed by handler class name. Actions naming the same class collapse to one entry, because
    // associate keeps the last, so they share one instance.
    val handlers = spec.actions.associate { it.handler to initClass<ActionKeywordHandler>(it.handler, loader) }
    // Extensions are keyed by service class name in the same way, so duplicates also collapse to
    // one instance.
    val extensions = spec.actionResultCallbackExtensions.associate { it.service to initClass<ActionResultCallbackExtension>(it.service, loader) }
    Plugins.putInfo(
        ParsedPluginInfo("", spec, PluginState.RUNNING, classLoader = loader, actionHandlerMap = handlers, callbackExtensionMap = extensions)
    )
    // Every user keyword of every action is registered to its handler under the spec id; getValue
    // cannot miss, because handlers was built from the same actions.
    spec.actions.forEach { props ->
        props.getUserKeywords().forEach { Actions.register(it, handlers.getValue(props.handler), spec.id) }
    }
    extensions.values.forEach { ActionCallbackExtensions.register(spec.id, it) }
}
