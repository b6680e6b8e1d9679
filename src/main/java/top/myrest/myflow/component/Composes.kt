package top.myrest.myflow.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.loadImageBitmap
import cn.hutool.core.io.resource.ResourceUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionKeywordScene
import top.myrest.myflow.event.ActionTextChangedEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.plugin.Plugins

/**
 * Shared state of the compose parts: the action window provider, the main pin, painters and the
 * state kept per pin across recompositions.
 */
object Composes {

    /**
     * Volatile, so a provider set on one thread is seen by readers on others, such as NativeHooks
     * on the native hook thread.
     */
    @Volatile
    var actionWindowProvider: ActionWindowProvider? = null

    @Volatile
    var apis: AppApis? = null

    /**
     * 主界面的固定对象
     */
    val mainPin = ActionKeywordPin(
        AppInfo.BUILTIN_PLUGIN_ID, "Main", "", "app-name", ActionKeywordScene.MAIN, null, logo = AppInfo.LOGO
    )

    /**
     * Only successful loads are cached, so a path that failed to load is tried again on every
     * call.
     */
    private val painters = ConcurrentHashMap<String, Painter>()
    private val languageCache = ConcurrentHashMap<String, Any>()
    private val stateCache = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    /**
     * A painter passes through; a string is read as a file path, else as a resource path. Null when
     * nothing loads.
     */
    fun getPainter(logo: Any?): Painter? = when (logo) {
        is Painter -> logo
        is String -> painters[logo] ?: runCatching {
            // An existing file is tried first, so it shadows a resource with the same path; the
            // stream is closed once decoded.
            val file = File(logo)
            (if (file.isFile) file.inputStream() else ResourceUtil.getStream(logo)).use { BitmapPainter(loadImageBitmap(it)) }
        }.getOrNull()?.also { painters[logo] = it }
        else -> null
    }

    /**
     * The pin's own logo, else the logo its keyword props declare, with the plugin's class loader.
     */
    fun resolveLogo(pluginId: String, handlerName: String?, logo: Any?): Pair<Any?, ClassLoader?> {
        val info = Plugins.getInfo(pluginId)
        // A blank logo from the keyword props counts as none.
        return (logo ?: Plugins.getKeywordProps(handlerName)?.logo?.ifBlank { null }) to info?.classLoader
    }

    /**
     * One value per block and language, computed on first use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> cacheByCurrentLanguage(block: () -> T): T =
        languageCache.computeIfAbsent(block.javaClass.name + AppInfo.runtimeProps.language) { block() } as T

    /**
     * The value is also kept in stateCache under this key, so it outlives the composition until
     * removeStateCache drops the key.
     */
    @Composable
    fun <T : Any> remember(key: String, calculation: () -> T): T =
        androidx.compose.runtime.remember(key) { cached(key, calculation) }

    @Composable
    fun <T : Any> rememberSaveable(key: String, saver: Saver<T, out Any>, init: () -> T): T =
        androidx.compose.runtime.saveable.rememberSaveable(key, saver = saver) { cached(key, init) }

    /**
     * The inner map is keyed by the lambda's class name. Each lambda site under one key keeps its
     * own value, and a lambda always gets back its first value, even when its captured values have
     * changed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> cached(key: String, init: () -> T): T =
        stateCache.computeIfAbsent(key) { ConcurrentHashMap() }.computeIfAbsent(init.javaClass.name) { init() } as T

    /**
     * Drops every value that remember and rememberSaveable stored under this key.
     */
    fun removeStateCache(pinId: String) {
        stateCache.remove(pinId)
    }

    fun deleteStateCache() {
        stateCache.clear()
    }

    /**
     * Random 24-bit RGB with the alpha byte forced to 0xFF, so it is always opaque; for example,
     * 0x3A7F10 becomes 0xFF3A7F10.
     */
    fun randomColor(): Color = Color(Random.nextInt(0x1000000) or 0xFF000000.toInt())

    fun emitActionTextChangedEvent(pin: ActionKeywordPin, action: String) {
        EventBus.emit(ActionTextChangedEvent(action, pin))
    }
}
