/*
 * Detects when every event class of a registered combination has occurred within a short time
 * window, then notifies that combination's listeners. Registering a combination subscribes one
 * shared listener to each member class on EventBus. That listener keeps the latest event of each
 * class from the last 500 ms in a time-ordered set and checks the affected combinations on every
 * arrival. It hands each match to a single background thread, which is shut down when the
 * application is about to exit.
 */
package top.myrest.myflow.event

import java.time.LocalDateTime
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.util.Threads
import top.myrest.myflow.util.javaClassName
import top.myrest.myflow.util.toEpochMilli

object CombinedEvents {
    /**
     * Event classes already subscribed to EventBus with the shared listener, so each class is
     * subscribed once however many combinations use it.
     */
    private val allEvents: MutableSet<Class<out AppEvent>> = mutableSetOf()
    /**
     * Maps a combination (its set of event classes and its tolerance in milliseconds) to its
     * listeners; sets compare by content, so an equal set built elsewhere finds the same entry.
     */
    private val listenerMap: ConcurrentHashMap<Pair<Set<Class<out AppEvent>>, Long>, MutableSet<CombinedEventListener>> =
        ConcurrentHashMap()
    /**
     * Ordered by event time, so first() is the earliest and last() the latest. Events with equal
     * times are ordered by class name, so a second event at the same instant is added too.
     */
    private val simultaneouslyEvents: TreeSet<Pair<AppEvent, EventExtraDetail>> =
        TreeSet<Pair<AppEvent, EventExtraDetail>>(Comparator.comparing<Pair<AppEvent, EventExtraDetail>, LocalDateTime> { it.second.time }.thenComparing { it.first.javaClass.name })
    private val threadFactory = ThreadFactory { r ->
        Threads.newThread(
            "combined-event-thread",
            r
        )
    }
    private val log: Logger = LoggerFactory.getLogger(CombinedEvents::class.java)

    /**
     * With one worker thread, dispatches run in submission order and listeners never run
     * concurrently with each other; up to 128 dispatches can wait in the queue.
     */
    private val executor = ThreadPoolExecutor(
        1,
        1,
        10L,
        TimeUnit.MINUTES,
        LinkedBlockingQueue(128),
        threadFactory
    )

    /**
     * Both tolerances are in milliseconds, because they are compared with differences of epoch
     * milliseconds.
     */
    private const val DEFAULT_TOLERANCE: Long = 100L
    private const val MAX_TOLERANCE: Long = 500L

    init {
        EventBus.addSimpleListener(
            AppBeforeExitEvent::class.java
        ) {
            // After shutdown, the executor rejects any further dispatch tasks.
            executor.shutdown()
            log.info("shutdown combined-event thread executor")
        }
    }

    fun addCombinedListener(
        combinedEvents: Set<Class<out AppEvent>>,
        listener: CombinedEventListener
    ) {
        addCombinedListener(DEFAULT_TOLERANCE, combinedEvents, listener)
    }

    fun addCombinedListener(
        tolerance: Long,
        combinedEvents: Set<Class<out AppEvent>>,
        listener: CombinedEventListener
    ) {
        // Tolerance must lie in 0..500 inclusive; a larger value could never be met, because
        // events older than MAX_TOLERANCE are dropped before matching.
        if (combinedEvents.isEmpty() || tolerance < 0 || tolerance > MAX_TOLERANCE) {
            throw CombinedEventNotSupportedException("combined events must not be empty, and tolerance must between 0 and $MAX_TOLERANCE")
        }

        for (e in combinedEvents) {
            // add returns true only for a class not seen before, which is when the shared listener
            // is subscribed.
            if (allEvents.add(e)) {
                @Suppress("UNCHECKED_CAST")
                EventBus.addListener0(e, this.allEventListener as EventListener<AppEvent>)
            }
        }
        val pair = combinedEvents to tolerance
        // The set and tolerance together form the key, so removal needs the same tolerance that
        // was used to add.
        // A copy-on-write set keeps the adding order, and a dispatch walks a snapshot, so a
        // listener may be added or removed while its combination is dispatched.
        listenerMap.computeIfAbsent(pair) { CopyOnWriteArraySet() }.add(listener)
        log.info(
            "{} combined event listener: {}",
            toClassNamesString(combinedEvents), listener.javaClassName
        )
    }

    fun removeCombinedListener(
        combinedEvents: Set<Class<out AppEvent>>,
        listener: CombinedEventListener
    ) {
        removeCombinedListener(DEFAULT_TOLERANCE, combinedEvents, listener)
    }

    fun removeCombinedListener(
        tolerance: Long,
        combinedEvents: Set<Class<out AppEvent>>,
        listener: CombinedEventListener
    ) {
        val pair = combinedEvents to tolerance
        // If no entry has this exact set and tolerance, nothing is removed and null is logged; an
        // emptied listener set stays in the map and is skipped during matching.
        val removed = listenerMap[pair]?.remove(listener)
        log.info("remove combined event listener: {} {}", removed, listener.javaClassName)
    }

    private val allEventListener = object : EventListener<AppEvent> {
        // Synchronized so that arrivals from different threads update and read
        // simultaneouslyEvents one at a time.
        @Synchronized
        override fun onEvent(detail: EventExtraDetail, event: AppEvent) {
            val now = detail.time.toEpochMilli()

            // 清除同类的旧事件和超出容差范围的事件
            val iterator = simultaneouslyEvents.iterator()

            val eventClass: Class<out AppEvent> = event.javaClass
            while (iterator.hasNext()) {
                val (prevEvent, prevDetail) = iterator.next()
                val sameEvent = prevEvent.javaClass == eventClass
                val outOfRangeEvent = now - prevDetail.time.toEpochMilli() > MAX_TOLERANCE

                // Only the newest event of each class is kept, and events more than 500 ms older
                // than the incoming one are dropped; with now at 1600, an event at 1000 goes (600
                // > 500) and one at 1200 stays.
                if (sameEvent || outOfRangeEvent) {
                    iterator.remove()
                }
            }
            // 保存当前事件
            simultaneouslyEvents.add(event to detail)

            // 检查发生的事件
            for ((mixedEvents, listeners) in listenerMap) {
                // Only a combination the current event belongs to can be completed by it.
                if (listeners.isEmpty() || !mixedEvents.first.contains(eventClass)) {
                    continue
                }

                // The list copy keeps the matched events fixed for the background task even after
                // the store changes.
                val matchedEvents = simultaneouslyEvents
                    .filter { mixedEvents.first.contains(it.first.javaClass) }
                    .toList()

                // Each class appears at most once in the store, so a list as long as the
                // combination means every member has arrived; TreeSet order makes the list
                // earliest-first.
                if (matchedEvents.size != mixedEvents.first.size) {
                    continue
                }

                // With A at 1000 and B at 1080 the gap is 80, which a tolerance of 100 accepts and
                // 50 rejects.
                val gap: Long = run {
                    val latest = matchedEvents.last().second.time.toEpochMilli()
                    val earliest = matchedEvents.first().second.time.toEpochMilli()
                    latest - earliest
                }

                if (gap > mixedEvents.second) {
                    continue
                }

                if (DevProps.printEventEmitLog) {
                    log.debug("emit combined event: {}", toClassNamesString(mixedEvents.first))
                }

                // Stored events are not cleared after a match, so a repeat of any member within
                // the window fires the combination again. All listeners of one match share this
                // time.
                val time = LocalDateTime.now()
                executor.execute {
                    // The listener set is read when the task runs, and the index is each
                    // listener's position in it. A failing listener is logged and the rest still
                    // run.
                    listeners.forEachIndexed { index, listener ->
                        try {
                            listener.onEvent(
                                EventExtraDetail(
                                    time,
                                    index
                                ), matchedEvents
                            )
                        } catch (e: Exception) {
                            log.error(
                                "handle combined event failed, event: {}, listener: {}",
                                toClassNamesString(mixedEvents.first), listener.javaClassName
                            )
                            log.error("encountered error: ", e)
                        }
                    }
                }
            }
        }
    }

    private fun toClassNamesString(classes: Set<Class<*>>): String {
        // Produces text such as [a.B,c.D] from fully qualified class names, in the set's iteration
        // order.
        return classes.joinToString(",", "[", "]") { e -> e.name }
    }
}
