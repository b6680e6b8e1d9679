/*
 * Keeps a registry of listeners for each event class and runs each emitted event's listeners on a
 * shared six-thread pool. The registration extensions store a listener in a per-class set, and
 * they also queue it by priority only when the set did not already hold it. Removal clears the
 * listener from both maps. emit looks up listeners by the event's exact runtime class and submits
 * one task that calls them in ascending priority order, catching each listener's exception so
 * later listeners still run. The pool shuts down on AppBeforeExitEvent, after which emit returns
 * an already completed future.
 */
package top.myrest.myflow.event

import cn.hutool.core.thread.RejectPolicy
import java.time.LocalDateTime
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.Threads
import top.myrest.myflow.util.javaClassName

/**
 * 事件总线
 *
 */
object EventBus {

    /**
     * Used to detect duplicates: a listener already in a class's set is not queued a second time.
     */
    private val eventHandlers: ConcurrentHashMap<Class<out AppEvent>, MutableSet<EventListener<out AppEvent>>> =
        ConcurrentHashMap()
    /**
     * Ordered by priority(), so lower values come first.
     */
    private val eventSortHandlers: ConcurrentHashMap<Class<out AppEvent>, PriorityBlockingQueue<EventListener<out AppEvent>>> =
        ConcurrentHashMap()

    internal val log: Logger = LoggerFactory.getLogger(EventBus::class.java)

    /**
     * Run once at construction, so it is already complete; returned whenever there is nothing to
     * dispatch.
     */
    private val doneFuture: Future<Unit> = FutureTask<Unit> { }.apply { run() }

    private const val THREAD_PREFIX = "event-thread-"
    private val threadFactory = object : ThreadFactory {
        private val threadNumber = AtomicInteger(1)
        override fun newThread(r: Runnable) = Threads.newThread(THREAD_PREFIX + threadNumber.getAndIncrement(), r)
    }
    /**
     * Six threads and up to 64 queued emissions; past that, the oldest queued task is discarded
     * rather than an exception being thrown.
     */
    internal val executor = ThreadPoolExecutor(
        6, 6, 30, TimeUnit.MINUTES, LinkedBlockingQueue(64), threadFactory, RejectPolicy.DISCARD_OLDEST.value
    )

    init {
        // Registered while the object initialises, so the pool stops itself through its own event;
        // shutdown lets already queued tasks finish.
        AppBeforeExitEvent::class.java.addSimpleListener {
            executor.shutdown()
            log.info("shutdown event thread executor")
        }
    }

    @JvmName("emitEvent")
    infix fun emit(event: AppEvent): Future<Unit> = event.emit()

    @JvmName("addSimpleListenerOf")
    fun <T : AppEvent> addSimpleListener(clazz: Class<T>, priority: Int = 100, handler: () -> Unit) = clazz.addSimpleListener(priority, handler)

    @JvmName("addListenerOf")
    fun <T : AppEvent> addListener(clazz: Class<T>, priority: Int = 100, handler: (EventExtraDetail, T) -> Unit) = clazz.addListener(priority, handler)

    @JvmName("addListenerOf")
    fun <T : AppEvent> addListener(clazz: Class<T>, handler: EventListener<T>) = clazz.addListener(handler)

    @JvmName("removeListenerOf")
    fun <T : AppEvent> removeListener(clazz: Class<T>, handler: EventListener<T>) = clazz.removeListener(handler)

    @JvmName("addListener0Of")
    internal fun addListener0(clazz: Class<out AppEvent>, handler: EventListener<out AppEvent>) = clazz.addListener0(handler)

    fun <T : AppEvent> Class<T>.addSimpleListener(priority: Int = 100, handler: () -> Unit): BaseEventListener<T> {
        return object : BaseEventListener<T>(this) {
            override fun priority(): Int {
                return priority
            }

            override fun onEvent(detail: EventExtraDetail, event: T) {
                handler()
            }
        }.apply {
            listen()
        }
    }

    fun <T : AppEvent> Class<T>.addListener(
        priority: Int = 100,
        handler: (EventExtraDetail, T) -> Unit
    ): BaseEventListener<T> {
        return object : BaseEventListener<T>(this) {
            override fun priority(): Int {
                return priority
            }

            override fun onEvent(detail: EventExtraDetail, event: T) {
                handler(detail, event)
            }
        }.apply {
            listen()
        }
    }

    fun <T : AppEvent> Class<T>.addListener(handler: EventListener<T>) {
        addListener0(handler)
    }

    internal fun <T : AppEvent> Class<T>.addListener0(handler: EventListener<out AppEvent>) {
        // add returns false when an equal listener is already present for this class.
        val added = eventHandlers.computeIfAbsent(this) { ConcurrentHashMap.newKeySet() }
            .add(handler)
        // only a newly registered listener goes into the priority-ordered queue
        if (added) {
            // 11 is only the initial capacity; the queue grows as needed.
            eventSortHandlers.computeIfAbsent(this) { PriorityBlockingQueue(11, Comparator.comparingInt(EventListener<*>::priority)) }
                .add(handler)
        }

        log.info("{} listen event: {}", handler.javaClassName, this.name)
    }

    fun <T : AppEvent> Class<T>.removeListener(handler: EventListener<T>) {
        // A class with no registrations is ignored in both maps.
        eventHandlers[this]?.remove(handler)
        eventSortHandlers[this]?.let {
            it.remove(handler)
        }
        log.info("remove event listener: {}", handler.javaClassName)
    }

    fun <T : AppEvent> Class<T>.removeEvent(): Set<EventListener<out AppEvent>> {
        // Drops every listener of the class and returns the former set, or an empty set if none
        // was registered.
        eventSortHandlers.remove(this)
        return eventHandlers.remove(this) ?: emptySet()
    }

    fun <T : AppEvent> T.emit(): Future<Unit> {
        // Once shut down, submit would be rejected, so emission becomes a no-op.
        if (executor.isShutdown) {
            return doneFuture
        }

        val event: AppEvent = this

        // Logged only when the dev flag is on and the event is not an instance of any excluded
        // class.
        if (DevProps.printEventEmitLog && DevProps.eventLogExcludeEvents.stream()
                .noneMatch { it.isAssignableFrom(event.javaClass) }
        ) {
            log.debug("emit event {}: {}", event.javaClassName, Jackson.toJsonString(event))
        }

        // Lookup uses the exact runtime class, so listeners registered on a supertype are not
        // called.
        @Suppress("UNCHECKED_CAST") val handlers = eventSortHandlers[this.javaClass] as? PriorityBlockingQueue<EventListener<T>>
        if (handlers.isNullOrEmpty()) {
            return doneFuture
        }

        // Taken once per emission, so every listener sees the same time.
        val time = LocalDateTime.now()
        return executor.submit(Callable<Unit> {
            var idx = 0
            // A priority queue iterator does not follow priority order, so a sorted copy is walked:
            // lower priority values run first.
            for (listener in handlers.sortedBy { it.priority() }) {
                // Counts every earlier listener, including ones skipped by preHandler or ones that
                // threw; for example, the third listener gets 2.
                val currentIdx = idx++
                try {
                    val detail = EventExtraDetail(time, currentIdx)

                    if (event is AspectAppEvent) {
                        // Checked separately for each listener; afterCompletion runs after each
                        // listener that was allowed to run.
                        if (event.preHandler(detail)) {
                            listener.onLocalEvent(detail, event)
                            event.afterCompletion?.invoke()
                        }
                    } else {
                        listener.onLocalEvent(detail, event)
                    }
                } catch (e: Exception) {
                    // The failure is logged and the loop continues with the next listener.
                    log.error("handle event failed, event: {}, listener: {}", event.javaClassName, listener.javaClassName)
                    log.error("encountered error", e)
                }
            }
        })
    }

}
