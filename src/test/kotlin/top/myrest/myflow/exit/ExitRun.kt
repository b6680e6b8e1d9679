/*
 * Test entry point started in its own JVM. It registers a running plugin whose sync service only
 * prints on start and stop, and enables that service. It then emits the app-started event and
 * executes the single "exit" query result.
 */
package top.myrest.myflow.exit

import kotlin.system.exitProcess
import top.myrest.myflow.AppInfo
import top.myrest.myflow.TestApp
import top.myrest.myflow.component.SettingsContent
import top.myrest.myflow.data.DataSyncService
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.event.AppStartedEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.plugin.ParsedPluginInfo
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins

class ExitSyncService : DataSyncService {
    override fun start() = println("sync service started")
    override fun stop() = println("sync service stopped")
    override fun writeData(data: String) {}
    override fun getSettingsContent(): SettingsContent? = null
}

/**
 * Started in its own JVM: enables a data sync service, then runs the exit result, which ends the
 * program.
 */
fun main() {
    // Reading the provider initialises TestApp before any plugin is registered.
    TestApp.provider
    val spec = PluginSpecification().apply {
        id = "exit.sync"
        dataSyncServices = listOf(PluginSpecification.NamedService(ExitSyncService::class.java.name, "sync"))
    }
    Plugins.putInfo(ParsedPluginInfo("", spec, PluginState.RUNNING, classLoader = ExitSyncService::class.java.classLoader))
    AppInfo.runtimeProps.enabledDataSyncServices += ExitSyncService::class.java.name
    EventBus.emit(AppStartedEvent()).get()
    // single() throws unless the query returns exactly one result.
    TestApp.execute(TestApp.query("exit").single())
    // Reached only if the exit result did not end the process, which then ends after 30 seconds
    // with code 3.
    Thread.sleep(30000)
    exitProcess(3)
}
