/*
 * Tests the event bus, aspect events, combined events, hotkey parsing and the native key hooks.
 * Most tests emit and then block on the returned future with get(), relying on it finishing after
 * that emit's listeners have run. Combined-event listeners can fire later, so those checks poll
 * with TestApp.await instead. The tests declare their own event classes, so listeners added by one
 * test are not reached by another test's emits. The shutdown case runs the companion main in a
 * child JVM, so the shared executor stays alive for the other tests.
 */
package top.myrest.myflow

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import java.time.LocalDateTime
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import top.myrest.myflow.enumeration.ActionWindowHideWay
import top.myrest.myflow.enumeration.KeyCode
import top.myrest.myflow.event.AppEvent
import top.myrest.myflow.event.AspectAppEvent
import top.myrest.myflow.event.CombinedEventListener
import top.myrest.myflow.event.CombinedEventNotSupportedException
import top.myrest.myflow.event.CombinedEvents
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.EventExtraDetail
import top.myrest.myflow.event.EventListener
import top.myrest.myflow.event.Hotkey
import top.myrest.myflow.event.HotkeyEvent
import top.myrest.myflow.event.NativeHooks
import top.myrest.myflow.event.SingleHotkey
import top.myrest.myflow.event.UnionEvent

class EventsTest {

    class OrderEvent : AppEvent
    class CheckedEvent : AspectAppEvent()
    class FirstEvent : AppEvent
    class SecondEvent : AppEvent
    class ThirdEvent : AppEvent
    class CountEvent : AppEvent
    class FourthEvent : AppEvent
    class FifthEvent : AppEvent

    @Test
    fun `listeners run lowest priority value first`() {
        val order = Collections.synchronizedList(mutableListOf<Int>())
        // The listeners are added out of order. The assertion shows that dispatch sorts them by
        // ascending priority value whatever the registration order.
        listOf(10, 50, 20, 60, 30).forEach { p -> EventBus.addSimpleListener(OrderEvent::class.java, p) { order += p } }
        EventBus.emit(OrderEvent()).get()
        assertEquals(listOf(10, 20, 30, 50, 60), order)
        val args = Collections.synchronizedList(mutableListOf<Any>())
        // The listener receives the name and the argument the UnionEvent was built with.
        EventBus.addListener(UnionEvent::class.java) { _, e -> args += e.eventName to e.arg }
        EventBus.emit(UnionEvent("union", 7)).get()
        assertEquals(listOf<Any>("union" to 7), args)
    }

    @Test
    fun `listeners added from several threads while dispatching all run`() {
        val calls = AtomicInteger()
        // Four threads each add 200 listeners, 800 in all, while the main thread keeps emitting.
        // This makes the additions race with dispatch.
        val adders = (1..4).map { thread { repeat(200) { EventBus.addSimpleListener(CountEvent::class.java) { calls.incrementAndGet() } } } }
        while (adders.any { it.isAlive }) EventBus.emit(CountEvent()).get()
        // The counter is reset once all adders have finished, so the final emit counts each of the
        // 800 listeners exactly once.
        calls.set(0)
        EventBus.emit(CountEvent()).get()
        assertEquals(800, calls.get())
    }

    @Test
    fun `an emit after the bus has shut down returns a finished future`() {
        // Exit code 0 from the child means the emit after shutdown returned a future that
        // completed within five seconds.
        val process = TestApp.childJvm(EventsTest::class.java.name)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue())
    }

    companion object {
        /**
         * Run in its own JVM: shuts the bus down as app exit does, then emits to a listener.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            EventBus.addSimpleListener(OrderEvent::class.java) {}
            EventBus.executor.shutdown()
            EventBus.executor.awaitTermination(10, TimeUnit.SECONDS)
            // runCatching turns any exception from emit or get, including the five-second timeout,
            // into exit code 1.
            exitProcess(if (runCatching { EventBus.emit(OrderEvent()).get(5, TimeUnit.SECONDS) }.isSuccess) 0 else 1)
        }
    }

    @Test
    fun `aspect events run a listener only past the pre-check and complete after each normal return`() {
        val handled = Collections.synchronizedList(mutableListOf<Int>())
        // Priorities 1, 2 and 3 fix the order, and each recording listener stores the
        // consumedCount it is handed.
        EventBus.addListener(CheckedEvent::class.java, 1) { detail, _ -> handled += detail.consumedCount }
        EventBus.addListener(CheckedEvent::class.java, 2) { _, _ -> error("failed listener") }
        EventBus.addListener(CheckedEvent::class.java, 3) { detail, _ -> handled += detail.consumedCount }
        var completed = 0
        EventBus.emit(CheckedEvent().apply { afterCompletion = { completed++ } }).get()
        // The third listener sees 2, so the throwing listener is still counted. afterCompletion,
        // however, runs only twice: once after each listener that returned normally.
        assertEquals(listOf(0, 2), handled)
        assertEquals(2, completed)
        // The pre-check rejects a detail whose consumedCount is 0, so the first listener is
        // skipped. The third listener runs and records 2.
        EventBus.emit(CheckedEvent().apply { preHandler = { it.consumedCount != 0 } }).get()
        assertEquals(listOf(0, 2, 2), handled)
    }

    @Test
    fun `combined events fire when all happen within the tolerance`() {
        val fired = Collections.synchronizedList(mutableListOf<Int>())
        // Registers a listener for the First and Second pair with a tolerance of 200. The listener
        // receives the matched events, two here.
        CombinedEvents.addCombinedListener(200, setOf(FirstEvent::class.java, SecondEvent::class.java)) { _, events -> fired += events.size }
        EventBus.emit(FirstEvent()).get()
        EventBus.emit(SecondEvent()).get()
        TestApp.await { fired == listOf(2) }
        // an event of another combination does not complete this one again
        CombinedEvents.addCombinedListener(setOf(ThirdEvent::class.java)) { _, _ -> }
        EventBus.emit(ThirdEvent()).get()
        // After this pause the earlier FirstEvent is more than 600 ms old, so the later
        // SecondEvent alone must not complete the pair again.
        Thread.sleep(600)
        EventBus.emit(SecondEvent()).get()
        Thread.sleep(300)
        assertEquals(listOf(2), fired)
        // two events at the same instant both count
        @Suppress("UNCHECKED_CAST")
        val listener = CombinedEvents.javaClass.getDeclaredField("allEventListener").apply { isAccessible = true }.get(CombinedEvents) as EventListener<AppEvent>
        val same = EventExtraDetail(LocalDateTime.now(), 0)
        listener.onEvent(same, FirstEvent())
        listener.onEvent(same, SecondEvent())
        TestApp.await { fired == listOf(2, 2) }
        // A tolerance of 501 and an empty set of event classes are both rejected.
        assertFailsWith<CombinedEventNotSupportedException> { CombinedEvents.addCombinedListener(501, setOf(FirstEvent::class.java)) { _, _ -> } }
        assertFailsWith<CombinedEventNotSupportedException> { CombinedEvents.addCombinedListener(emptySet()) { _, _ -> } }
    }

    @Test
    fun `a combined listener that removes itself lets the next one run`() {
        val combination = setOf(FourthEvent::class.java, FifthEvent::class.java)
        val fired = Collections.synchronizedList(mutableListOf<String>())
        // This listener removes itself while it is being notified. The second listener must still
        // run in the same dispatch, giving "once" then "always".
        CombinedEvents.addCombinedListener(combination, object : CombinedEventListener {
            override fun onEvent(detail: EventExtraDetail, events: List<Pair<AppEvent, EventExtraDetail>>) {
                fired += "once"
                CombinedEvents.removeCombinedListener(combination, this)
            }
        })
        CombinedEvents.addCombinedListener(combination) { _, _ -> fired += "always" }
        EventBus.emit(FourthEvent()).get()
        EventBus.emit(FifthEvent()).get()
        TestApp.await { fired == listOf("once", "always") }
    }

    @Test
    fun `hotkey text parses and prints`() {
        // Keys parse in any order and print in one fixed order, META before SPACE.
        assertEquals(Hotkey(KeyCode.VC_SPACE, KeyCode.VC_META), Hotkey.parseHotkey("META+SPACE"))
        assertEquals("META+SPACE", Hotkey.parseHotkey("SPACE+META").toString())
        // "*N" means a single key pressed N times. A bare key is not equal to the same key written
        // with "*1".
        assertEquals(SingleHotkey("CONTROL", 2), Hotkey.parseHotkey("CONTROL*2"))
        assertEquals("CONTROL*3", Hotkey.parseHotkey("CONTROL*3").toString())
        assertFalse(Hotkey.parseHotkey("CONTROL") == Hotkey.parseHotkey("CONTROL*1"))
        // In "CONTROL++" the second plus is read as the plus key itself.
        assertEquals(setOf("CONTROL", "+"), Hotkey.parseHotkey("CONTROL++").getAllKeys())
    }

    /**
     * Builds a synthetic key event and passes it straight to the hook's handler, without any
     * OS-level hook.
     */
    private fun press(code: KeyCode) = NativeHooks.nativeKeyPressed(NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, 0, 0, code.keyCode, NativeKeyEvent.CHAR_UNDEFINED, 0))

    private fun release(code: KeyCode) = NativeHooks.nativeKeyReleased(NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_RELEASED, 0, 0, code.keyCode, NativeKeyEvent.CHAR_UNDEFINED, 0))

    @Test
    fun `a double press needs two lone presses and in-app hotkeys need the window focused`() {
        TestApp.provider
        // Hides the action window, so CONTROL+O, which needs the app focused, produces no hotkey
        // below.
        AppInfo.actionWindow.hideWindow(ActionWindowHideWay.OTHERS)
        val hotkeys = Collections.synchronizedList(mutableListOf<String>())
        EventBus.addListener(HotkeyEvent::class.java) { _, e -> hotkeys += e.hotkey.toString() }
        // a held key repeats its press
        press(KeyCode.VC_CONTROL); press(KeyCode.VC_CONTROL); release(KeyCode.VC_CONTROL)
        Thread.sleep(500)
        // a combination between two presses is no double press, and CONTROL+O needs the app focused
        press(KeyCode.VC_CONTROL); press(KeyCode.VC_O); release(KeyCode.VC_O); release(KeyCode.VC_CONTROL)
        press(KeyCode.VC_CONTROL); release(KeyCode.VC_CONTROL)
        Thread.sleep(500)
        // None of the sequences above may count as a hotkey.
        assertTrue(hotkeys.isEmpty(), hotkeys.toString())
        press(KeyCode.VC_CONTROL); release(KeyCode.VC_CONTROL)
        press(KeyCode.VC_CONTROL); release(KeyCode.VC_CONTROL)
        // Two separate press-and-release pairs of CONTROL make the double press.
        TestApp.await { hotkeys == listOf("CONTROL*2") }
        // The test waits until the double CONTROL press has pinned the action window, then calls
        // pinWindow(false, true) to undo the pin.
        TestApp.await { TestApp.provider.getState()!!.isPinned() }
        TestApp.provider.getState()!!.pinWindow(false, true)
    }
}
