/*
 * Keeps a shared registry of callback extensions, and of the plugin id each one came from, keyed
 * by the extension's Java class name. register skips any name listed in the runtime disabled set.
 * getExtendedCallbacks asks every registered extension that supports a result for its callbacks,
 * runs each under its plugin's loader, and flattens them into one list.
 */
package top.myrest.myflow.action

import cn.hutool.core.collection.ConcurrentHashSet

import java.util.concurrent.ConcurrentHashMap
import java.util.stream.Stream

import org.slf4j.LoggerFactory

import top.myrest.myflow.AppInfo
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.plugin.Plugins.runWithLoader
import top.myrest.myflow.util.javaClassName

/**
 * callback扩展注册中心
 */
object ActionCallbackExtensions {
    private val log = LoggerFactory.getLogger(ActionResultCallback::class.java)
    private val registeredExtensions = ConcurrentHashSet<ActionResultCallbackExtension>()
    /**
     * Keyed by class name, so registering a second extension with the same class name overwrites
     * the stored plugin id.
     */
    internal val pluginIds = ConcurrentHashMap<String, String>()

    fun register(pluginId: String, extension: ActionResultCallbackExtension) {
        val extensionName = extension.javaClassName
        if (AppInfo.runtimeProps.disabledCallbackExtensions.contains(extensionName)) {
            log.info("callback extension disabled: {}", extensionName)
            return
        }

        registeredExtensions.add(extension)
        pluginIds[extensionName] = pluginId
        log.info("register extension: {}", extensionName)
    }

    fun remove(extension: ActionResultCallbackExtension) {
        registeredExtensions.remove(extension)
        pluginIds.remove(extension.javaClassName)
        log.info("remove extension: {}", extension.javaClassName)
    }

    fun getExtensions(): List<ActionResultCallbackExtension> {
        return registeredExtensions.toList()
    }

    /**
     * 根据执行结果检查相关的插件是否有扩展的callback返回
     */
    fun getExtendedCallbacks(
        result: Any?,
        excludes: Set<String> = emptySet<String>()
    ): List<ActionResultCallback> {
        // A null result returns an empty list without consulting any extension.
        if (result == null) return emptyList()

        return registeredExtensions.stream()
            .flatMap { ext ->
                val extName = ext.javaClassName
                // Exclusion matches the extension's class name, so a listed name drops that
                // extension's callbacks entirely.
                if (excludes.contains(extName)) {
                    return@flatMap Stream.empty<ActionResultCallback>()
                }

                val pluginId = pluginIds[extName] ?: ""
                // Both isSupport and getExtendedCallbacks run inside runWithLoader; a null from it
                // counts as no callbacks.
                return@flatMap Plugins.getInfo(pluginId).runWithLoader {
                    if (ext.isSupport(result))
                        ext.getExtendedCallbacks(result).stream()
                    else
                        Stream.empty<ActionResultCallback>()
                } ?: Stream.empty()
            }
            .toList()
    }
}
