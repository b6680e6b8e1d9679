/*
 * Defines the callbacks a plugin receives across its lifecycle, from before loading through run,
 * stop, disable and uninstall to app exit. beforeLoad may return a PluginState.
 */
package top.myrest.myflow.plugin

import top.myrest.myflow.enumeration.PluginState

interface PluginCycleListener {

    /**
     * 插件加载前调用
     */
    fun beforeLoad(path: String): PluginState?

    /**
     * 加载完成后会被调用
     */
    fun afterLoaded(path: String)

    /**
     * 插件运行时会被调用
     */
    fun onPluginRun()

    /**
     * 插件停止时会被调用
     */
    fun onPluginStop()

    /**
     * 插件被禁用时会被调用
     */
    fun onPluginDisable()

    /**
     * 插件被卸载时调用
     */
    fun onPluginUninstall(shouldDeleteSavedData: Boolean)

    /**
     * 软件退出前调用
     */
    fun beforeAppExit()
}
