/*
 * Resolves sync services by class name, caches them and ties their lifecycle to application
 * events. init must run before the start event fires so that enabled services are started then.
 * getService finds the plugin class loader that declares the name and builds the instance there.
 * The stopService methods remove services from the cache.
 */
package top.myrest.myflow.data

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

import top.myrest.myflow.AppInfo
import top.myrest.myflow.event.AppBeforeExitEvent
import top.myrest.myflow.event.AppStartedEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.javaClassName
import top.myrest.myflow.util.initClass

/**
 * Data sync services
 * @see DataSyncService
 */
object DataSyncServices {

    private val log = LoggerFactory.getLogger(DataSyncServices::class.java)

    private val inited = AtomicBoolean(false)
    private val serviceCache = ConcurrentHashMap<String, DataSyncService?>()
    /**
     * Only the first call registers the listeners; later calls return immediately.
     */
    fun init() {
        if (inited.get()) {
            return
        }
        inited.set(true)

        EventBus.addSimpleListener(AppStartedEvent::class.java) {
            AppInfo.runtimeProps.enabledDataSyncServices.forEach {
                // Names that cannot be resolved yield null and are skipped.
                getService(it)?.start()
            }
        }
        EventBus.addSimpleListener(AppBeforeExitEvent::class.java) {
            serviceCache.values.forEach { it?.stop() }
        }
    }

    fun getService(name: String): DataSyncService? {
        // A null result leaves no cache entry, so names that failed or were not found are looked
        // up again on the next call.
        return serviceCache.computeIfAbsent(name) { key ->
            // the last plugin declaring this service provides its class loader
            var classLoader: ClassLoader? = null
            Plugins.listPluginInfo(true).forEach { pluginInfo ->
                if (pluginInfo.specification.dataSyncServices.any { it.service == key }) {
                    classLoader = pluginInfo.classLoader
                }
            }
            classLoader?.let {
                try {
                    return@computeIfAbsent initClass<DataSyncService>(key, it)
                } catch (e: Exception) {
                    // The failure is logged instead of thrown, and the name resolves to null.
                    log.error("init data sync service error", e)
                }
            }
            return@computeIfAbsent null
        }
    }

    fun stopService(name: String) {
        val service = serviceCache.remove(name)
        service?.stop()
    }

    fun stopService(service: DataSyncService) {
        service.stop()
        // Cache keys are the names passed to getService, so this only removes the entry if that
        // name equals javaClassName.
        serviceCache.remove(service.javaClassName)
    }
}
