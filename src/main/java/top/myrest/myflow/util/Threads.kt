/*
 * Creates named daemon threads, not yet started, whose uncaught exceptions go to the given handler
 * or, by default, to an error log.
 */
package top.myrest.myflow.util

import org.slf4j.LoggerFactory

object Threads {
    
    private val log = LoggerFactory.getLogger(Threads::class.java)
    
    fun newThread(
        name: String,
        runnable: Runnable,
        exceptionHandler: Thread.UncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
            log.error("error", e)
        }
    ) =
        Thread(runnable, name)
            .apply {
                isDaemon = true
                uncaughtExceptionHandler = exceptionHandler
            }
}
