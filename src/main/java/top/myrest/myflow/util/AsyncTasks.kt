/*
 * Runs background work on one shared pool of four worker threads, whose queue holds up to 256
 * waiting tasks. Callers hand work to `execute` or `submit`. The pool is shut down when an
 * `AppBeforeExitEvent` is published. Property initializers run in the order they are written, so
 * `threadFactory` must stay above `executor`.
 */
package top.myrest.myflow.util

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import org.slf4j.LoggerFactory

import top.myrest.myflow.event.AppBeforeExitEvent
import top.myrest.myflow.event.EventBus

object AsyncTasks {

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    fun <T> submit(task: Callable<T>): Future<T> {
        // An exception thrown by the task is held in the returned Future and does not reach the
        // thread's uncaught handler.
        return executor.submit(task)
    }

    private val log = LoggerFactory.getLogger(AsyncTasks::class.java)

    private val threadFactory = object: ThreadFactory {

        private val threadNumber = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            // Threads are named async-thread-1, async-thread-2 and so on. Uncaught exceptions from
            // `execute` tasks are logged here.
            return Threads.newThread("async-thread-${threadNumber.getAndIncrement()}", r) { t, e ->
                log.error("some error occurred", e)
            }
        }

    }
    /**
     * The core and maximum sizes are both 4, so the six-minute keep-alive never retires threads.
     * With four busy threads and 256 queued tasks, or after shutdown, new tasks are rejected by
     * the default policy.
     */
    private val executor = ThreadPoolExecutor(4, 4, 6L, TimeUnit.MINUTES,
        LinkedBlockingQueue(256), threadFactory)

    init {
        EventBus.addSimpleListener(AppBeforeExitEvent::class.java) {
            executor.shutdown()
            log.info("shutdown async task thread executor")
        }
    }

}
