/*
 * Runs one embedded Netty server that hosts HTTP modules declared by plugins, and stops it before
 * the app exits. startHttpServer gathers each plugin's module strings and builds the server once.
 * During setup it resolves each "class.method" string with the plugin's class loader and calls it
 * statically with the Application. The thread context class loader is switched for each plugin and
 * restored afterwards.
 */
package top.myrest.myflow.http

import cn.hutool.core.util.ReflectUtil
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.serialization.json.Json
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.event.AppBeforeExitEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.plugin.Plugins

/**
 * 启动一个内嵌 ktor server，端口取自运行时配置
 * 插件可以自行实现一个以 Application 类型为参数的 @JvmStatic 静态方法，并在插件配置文件中申明
 */
object HttpServices {

    private val log: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Stays null until the first server is built; once set, later startHttpServer calls return
     * early.
     */
    private var httpEngine: ApplicationEngine? = null
    fun startHttpServer() {
        val httpModules = Plugins.listPluginInfo(true).filter { it.specification.httpModules.isNotEmpty() }.map { it.specification.id to it.specification.httpModules }

        // With no modules, no server is built and no exit listener is registered.
        if (httpModules.isEmpty()) {
            log.info("no http module found")
            return
        }

        if (httpEngine != null) {
            return
        }

        // Small fixed thread pools and short shutdown limits; start(false) returns without
        // blocking the caller.
        httpEngine = embeddedServer(Netty, port = AppInfo.runtimeProps.httpPort, watchPaths = emptyList(), configure = {
            connectionGroupSize = 2
            workerGroupSize = 2
            callGroupSize = 1

            shutdownGracePeriod = 100
            shutdownTimeout = 500
        }) {

            install(WebSockets) {
                contentConverter = KotlinxWebsocketSerializationConverter(Json)
            }

            install(ContentNegotiation) {
                json()
            }

            httpModules.forEach { (pluginId, modules) ->
                val classLoader = Plugins.getInfo(pluginId)?.classLoader ?: AppInfo.actionWindowLoader
                // Lets module code that looks things up through the context loader see the
                // plugin's classes.
                Thread.currentThread().contextClassLoader = classLoader

                modules.forEach { m ->
                    val sepIdx = m.lastIndexOf(".")
                    // A failing module, or one whose class cannot be loaded, is logged and skipped
                    // so the other modules still register.
                    try {
                        // For "a.b.C.setup", the class is "a.b.C" and the method is "setup". A
                        // string with no dot makes substring(0, -1) throw, which is caught below.
                        val clazz = Class.forName(m.substring(0, sepIdx), true, classLoader)
                        val method = ReflectUtil.getMethodByName(clazz, m.substring(sepIdx + 1))
                        // The receiver is null because the method is static, and the Application
                        // is passed as its first argument.
                        method.invoke(null, this)
                        log.info("register http module: {}", m)
                    } catch (e: Throwable) {
                        log.error("register http module[$m] error", e)
                    }
                }
            }
            // 还原为 ActionWindowLoader
            Thread.currentThread().contextClassLoader = AppInfo.actionWindowLoader
        }.start(false)

        EventBus.addSimpleListener(AppBeforeExitEvent::class.java) {
            httpEngine?.stop()
        }
    }

    @JvmStatic
    fun Application.helloModule() {
        routing {
            get("/hello") {
                call.respondText("Hello!")
            }
        }
    }
}
