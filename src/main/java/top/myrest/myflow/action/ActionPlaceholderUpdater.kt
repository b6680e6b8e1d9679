/*
 * Provides the base type for placeholder providers, plus a shared registry that resolves them by
 * class name. currentUpdater takes the updater name from the runtime settings and passes it to
 * getUpdater. On the first lookup, getUpdater instantiates the class from the class loader of the
 * first listed plugin whose specification declares it, then keeps it in a concurrent cache. Each
 * updatePlaceholder call hands the value to a callback and bumps a per-instance counter, and
 * restoreCounts zeroes the counters of every cached instance.
 */
package top.myrest.myflow.action

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.initClass
import top.myrest.myflow.util.javaClassName

abstract class ActionPlaceholderUpdater {

    /**
     * Counts completed updatePlaceholder calls and is reset only through restoreCounts.
     */
    private val counter = AtomicInteger(0)

    abstract val placeholderValue: String

    open val isScheduleUpdater: Boolean = false

    val count: Int
        get() = counter.get()

    private fun restoreCount() = counter.set(0)

    fun updatePlaceholder(update: (String) -> Unit) {
        update(this.placeholderValue)
        // The counter is incremented only after the callback returns, so a callback that throws is
        // not counted.
        counter.getAndIncrement()
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(ActionPlaceholderUpdater::class.java)

        private val updaterCache = ConcurrentHashMap<String, ActionPlaceholderUpdater?>()

        val currentUpdater: ActionPlaceholderUpdater?
            get() = getUpdater(
                AppInfo.runtimeProps.actionPlaceholderUpdater
            )

        fun restoreCounts() {
            updaterCache.values.forEach {
                it?.restoreCount()
            }
        }

        // Instantiates the updater from the class loader of the plugin that declares it
        fun getUpdater(updater: String): ActionPlaceholderUpdater? {
            // A null result, from no declaring plugin or a failed initClass, leaves no map entry,
            // so the same name is retried on the next call.
            return updaterCache.computeIfAbsent(updater) {
                try {
                    val pluginInfo = Plugins.listPluginInfo(true).firstOrNull { info ->
                        info.specification.placeholderUpdaters.any { it.updater == updater }
                    }
                    return@computeIfAbsent pluginInfo?.classLoader?.let { classLoader ->
                        initClass(
                            updater, classLoader
                        )
                    }
                } catch (e: Exception) {
                    log.error("init action placeholder updater error", e)
                    return@computeIfAbsent null
                }
            }
        }

        fun cache(updater: ActionPlaceholderUpdater) {
            // Keys the instance by javaClassName, so a later getUpdater call with that same string
            // returns this instance without touching any plugin.
            updaterCache[updater.javaClassName] = updater
        }
    }
}
