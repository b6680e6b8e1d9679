/*
 * Keeps a process-wide registry of parsed plugin info keyed by plugin id, plus two lazily filled
 * caches that map an action handler name to its keyword props and to a wrapped handler. Entries
 * are replaced with copies rather than changed in place, and a running plugin's entry cannot be
 * overwritten through putInfo. Removing a plugin clears both caches for its actions. The object
 * also runs code under a plugin's class loader with logging context, and picks translators from
 * running plugins in the order set in runtime props.
 */
package top.myrest.myflow.plugin

import java.util.concurrent.ConcurrentHashMap
import org.slf4j.MDC
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.PluginActionKeywordHandler
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.language.Translator
import top.myrest.myflow.util.javaClassName
import top.myrest.myflow.util.unionName

object Plugins {
    const val PLUGIN_SPEC_NAME = "plugin-spec.yml"
    private val infoMap = ConcurrentHashMap<String, ParsedPluginInfo>()

    /**
     * computeIfAbsent stores nothing when the lookup yields null, so an unknown handler name is
     * searched again on every call.
     */
    private val actionHandlerCache = ConcurrentHashMap<String, PluginActionKeywordHandler?>()
    private val keywordPropsCache = ConcurrentHashMap<String, PluginSpecification.ActionKeywordProps?>()

    fun getInfo(pluginId: String) = infoMap[pluginId]

    fun removeInfo(pluginId: String) {
        // Handler names are the cache keys used by getKeywordProps and getActionHandler; an
        // unknown id does nothing.
        infoMap.remove(pluginId)?.specification?.actions?.forEach {
            actionHandlerCache.remove(it.handler)
            keywordPropsCache.remove(it.handler)
        }
    }

    fun getKeywordProps(handlerName: String?): PluginSpecification.ActionKeywordProps? {

        if (handlerName.isNullOrEmpty()) return null

        // Scans all plugins, running or not; if two plugins declare the same handler, the first
        // one in map iteration order wins.
        return keywordPropsCache.computeIfAbsent(handlerName) { name ->
            listPluginInfo().flatMap { it.specification.actions }.firstOrNull { it.handler == name }
        }

    }

    fun getActionHandler(handlerName: String?): PluginActionKeywordHandler? {

        if (handlerName.isNullOrEmpty()) return null

        // The wrapped handler is paired with the id of the plugin whose actionHandlerMap holds the
        // name.
        return actionHandlerCache.computeIfAbsent(handlerName) { name ->
            listPluginInfo()
                .firstOrNull { it.actionHandlerMap.containsKey(name) }
                ?.let { PluginActionKeywordHandler(it.specification.id, it.actionHandlerMap[name]!!) }
        }

    }

    /**
     * Both branches return a new list, so callers can iterate it while the map changes.
     */
    fun listPluginInfo(onlyRunningState: Boolean = false) = if (onlyRunningState) {
        infoMap.values.filter { it.state.isRunning }
    } else {
        infoMap.values.toList()
    }

    fun putInfo(info: ParsedPluginInfo) {
        val old = getInfo(info.specification.id)
        // 不允许更新状态为启动的插件
        if (old?.state?.isRunning != true) {
            infoMap[info.specification.id] = info
        }
    }

    fun reBundleLanguage(pluginId: String, languageBundle: Any?) {
        val info = getInfo(pluginId) ?: return
        // Only the bundle changes; an unknown id is ignored.
        infoMap[pluginId] = info.copy(languageBundle = languageBundle)
    }

    fun <T> ParsedPluginInfo?.runWithLoader(block: () -> T): T? {

        // With no plugin info, the block runs under the thread's current loader.
        if (this == null) {
            return block()
        }
        return this.classLoader.runForPlugin(this.specification, block)
    }

    fun <T> ClassLoader?.runForPlugin(spec: PluginSpecification, block: () -> T): T {

        if (this == null) {
            return block()
        }

        val currLoader = Thread.currentThread().contextClassLoader
        try {
            // Classes loaded through the context loader inside the block resolve against this
            // plugin's loader.
            Thread.currentThread().contextClassLoader = this
            MDC.put(AppConsts.PLUGIN_ID, spec.id)
            MDC.put(AppConsts.LOADER_NAME, this.unionName())

            return block()

        } finally {
            Thread.currentThread().contextClassLoader = currLoader
            // clear drops every MDC key on this thread, including any the caller set before this
            // call.
            MDC.clear()
        }
    }

    fun updateState(pluginId: String, state: PluginState) {

        val info = getInfo(pluginId) ?: return
        infoMap[pluginId] = info.copy(state = state)
    }

    fun getTranslators(): List<Translator> {

        // Only running plugins contribute translators.
        val list = listPluginInfo(true).mapNotNull { it.translator }

        // 自动追加新加载的翻译器到配置里
        list.forEach { translator ->
            if ( AppInfo.runtimeProps.translators.none{
                    it.translator == translator.javaClassName
                } ) {
                // New entries are appended enabled, so they rank last in priority.
                AppInfo.runtimeProps.translators += (ConfigProps.TranslatorPriority( translator.javaClassName, true))
            }
        }

        val map = list.associateBy { it.javaClassName }
        // Keeps the configured order and drops disabled or unmatched entries; for example, config
        // [B disabled, A, C] with A and B running yields [A].
        return AppInfo.runtimeProps.translators.mapNotNull { if (it.enabled) map[it.translator] else null }
    }

    fun getFirstAvailableTranslator( sourceLanguage: LanguageType?, targetLanguage: LanguageType?): SimpleTranslator? {

        if (sourceLanguage ==  null || targetLanguage == null) return null

        // Equal languages return a pass-through without consulting any plugin.
        if (sourceLanguage == targetLanguage) return SimpleSameTranslator(sourceLanguage, targetLanguage)

        // The first translator in priority order that supports both languages wins.
        getTranslators().forEach {
            with(it.getSupportLanguages()) {
                if (contains(sourceLanguage) && contains(targetLanguage)) {
                    return SimpleTranslator(sourceLanguage, targetLanguage, it)
                }
            }
        }

        return null
    }
}
