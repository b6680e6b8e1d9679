package top.myrest.myflow.dev

import org.slf4j.LoggerFactory
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.event.AppEvent

object DevProps {
    private val log = LoggerFactory.getLogger(DevProps::class.java)
    /**
     * Counts every write to isDev, including the first, so the setter can tell a later assignment
     * from the initial one.
     */
    private var assignCount = 0

    /**
     * dev environment, only the first assignment takes effect.
     */
    var isDev = false
        set(value) {
            // Only the first assignment is stored; every later one is logged and dropped, so isDev
            // cannot be toggled after startup.
            if (assignCount < 1) {
                field = value
                log.debug("enable dev env: {}", value)
            } else {
                log.debug("ignore dev env set: {}", assignCount)
            }
            assignCount += 1
        }

    /**
     * true to log all events that emitted through this app
     */
    var printEventEmitLog = false
        get() {
            // Reads as false outside dev mode, whatever was assigned, so these flags cannot take
            // effect in a normal run.
            return isDev && field
        }

    /**
     * true to disable native hook.
     */
    var disableNativeListener = false
        get() {
            return isDev && field
        }

    /**
     * true to disable mouse move and click event.
     */
    var disableMouseListener = false
        get() {
            return isDev && field
        }

    /**
     * compiled class dir, only used in dev mode
     */
    var compiledClassDir = ""
        get() {
            // Outside dev mode this always yields an empty string, even when a directory was
            // assigned.
            return if (isDev) {
                field
            } else {
                ""
            }
        }

    /**
     * exclude some events when log.
     */
    val eventLogExcludeEvents: MutableList<Class<out AppEvent>> = mutableListOf()

    /**
     * func pages pinned in dev env, in pinned order
     */
    private val _funcPages = mutableListOf<ActionKeywordFuncPageContentResult>()

    /**
     * snapshot of the func pages pinned in dev env.
     */
    val funcPages: List<ActionKeywordFuncPageContentResult>
        get() = _funcPages.toList()

    /**
     * cache func page when dev env is enabled.
     */
    fun pinFuncPage(result: ActionKeywordFuncPageContentResult) {
        // Outside dev mode the page is silently dropped, so funcPages stays empty.
        if (isDev) {
            _funcPages.add(result)
        }
    }
}
