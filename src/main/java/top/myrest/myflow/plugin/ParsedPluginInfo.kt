package top.myrest.myflow.plugin

import top.myrest.myflow.action.ActionKeywordHandler
import top.myrest.myflow.action.ActionResultCallbackExtension
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.data.DataEncryptor
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.language.Translator

/**
 * 插件全部信息
 */
data class ParsedPluginInfo(
    val path: String,
    /**
     * 插件规范
     */
    val specification: PluginSpecification,
    val state: PluginState,

    /**
     * 插件生命周期监听器
     */
    val cycleListener: PluginCycleListener? = null,
    /**
     * 翻译器
     */
    val translator: Translator? = null,

    /**
     * 语言包
     */
    val languageBundle: Any? = null,

    /**
     * 类加载器
     */
    val classLoader: ClassLoader? = null,

    val actionHandlerMap: Map<String, ActionKeywordHandler> = emptyMap(),

    val callbackExtensionMap: Map<String, ActionResultCallbackExtension> = emptyMap(),

    val toolbarMap: Map<String, ActionKeywordToolbar> = emptyMap(),

    /**
     * 数据加密器
     */
    val dataEncryptors: Map<String, DataEncryptor> = emptyMap(),
)
