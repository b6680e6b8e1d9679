/*
 * Bridges jnativehook's global listeners to the event bus and matches hotkeys. start registers the
 * hook and listeners, and unregisters the hook on AppBeforeExitEvent. Each key press is emitted,
 * mapped to a KeyCode alias and passed to matchHotkeys, and releases drop the key again. The
 * held-key state is guarded by this object's monitor, because presses and releases both change it.
 * Mouse events are only forwarded.
 */
package top.myrest.myflow.event

import com.github.kwhat.jnativehook.GlobalScreen
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener
import com.github.kwhat.jnativehook.mouse.NativeMouseEvent
import com.github.kwhat.jnativehook.mouse.NativeMouseInputListener
import com.github.kwhat.jnativehook.mouse.NativeMouseWheelListener
import java.util.logging.Level
import java.util.logging.Logger
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.enumeration.KeyCode
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.plugin.Plugins.runWithLoader
import top.myrest.myflow.util.AsyncTasks
import top.myrest.myflow.util.ignoreKeyEvent
import top.myrest.myflow.util.ignoreMouseEvent

/**
 * Feeds the global key and mouse events of jnativehook to the event bus, and runs the handler that
 * [top.myrest.myflow.config.ConfigProps.hotkeyTriggers] names when its hotkey is pressed: a global
 * one always, the others only while the action window has focus.
 */
object NativeHooks : NativeKeyListener, NativeMouseInputListener, NativeMouseWheelListener {

    /**
     * Two presses of one key alone within this many milliseconds count as a double press.
     */
    private const val MULTI_PRESS_INTERVAL = 400L

    /**
     * Aliases of the keys held now, in press order; a press whose alias is already here is a key
     * repeat.
     */
    private val pressedKeys = LinkedHashSet<String>()
    /**
     * lastSingleKey is the lone key pressed last, or null after a combination; singlePressCount
     * counts that key's presses within the interval.
     */
    private var lastSingleKey: String? = null
    private var lastSingleAt = 0L
    private var singlePressCount = 0

    fun start() {
        // With the native listener off in dev props nothing is registered, so no global hotkeys
        // fire.
        if (DevProps.disableNativeListener) return
        Logger.getLogger(GlobalScreen::class.java.packageName).level = Level.WARNING
        GlobalScreen.registerNativeHook()
        GlobalScreen.addNativeKeyListener(this)
        if (!DevProps.disableMouseListener) {
            GlobalScreen.addNativeMouseListener(this)
            GlobalScreen.addNativeMouseMotionListener(this)
            GlobalScreen.addNativeMouseWheelListener(this)
        }
        EventBus.addSimpleListener(AppBeforeExitEvent::class.java) {
            GlobalScreen.unregisterNativeHook()
        }
    }

    /**
     * Focus of the action window decides inApp; with no provider set yet it is false.
     */
    private fun inApp(): Boolean = Composes.actionWindowProvider?.hasFocus() == true

    override fun nativeKeyPressed(e: NativeKeyEvent) {
        if (ignoreKeyEvent.get()) return
        val inApp = inApp()
        EventBus.emit(NativeKeyPressedEvent(e.id, e.modifiers, e.rawCode, e.keyCode, e.keyChar, e.keyLocation, inApp))
        // A code that KeyCode cannot map still emits its event, but never reaches hotkey matching
        // or pressedKeys.
        val key = runCatching { KeyCode.ofCode(e.keyCode).alias }.getOrNull() ?: return
        matchHotkeys(key, inApp)
    }

    override fun nativeKeyReleased(e: NativeKeyEvent) {
        if (ignoreKeyEvent.get()) return
        EventBus.emit(NativeKeyReleasedEvent(e.id, e.modifiers, e.rawCode, e.keyCode, e.keyChar, e.keyLocation, inApp()))
        // Removing the key on release is what lets the next press of the same key count again; an
        // unmapped key is left alone.
        runCatching { KeyCode.ofCode(e.keyCode).alias }.getOrNull()?.let { synchronized(this) { pressedKeys.remove(it) } }
    }

    override fun nativeKeyTyped(e: NativeKeyEvent) {
        if (ignoreKeyEvent.get()) return
        EventBus.emit(NativeKeyTypedEvent(e.id, e.modifiers, e.rawCode, e.keyCode, e.keyChar, e.keyLocation, inApp()))
    }

    /**
     * A key held down repeats its press, which counts once; a lone key pressed again within the
     * interval raises its press count, and any combination resets it.
     */
    @Synchronized
    private fun matchHotkeys(key: String, inApp: Boolean) {
        if (!pressedKeys.add(key)) return
        val now = System.currentTimeMillis()
        val single = pressedKeys.size == 1
        singlePressCount = when {
            !single -> 0
            // Example: Control pressed at 1000 ms, released, then pressed at 1300 ms is the same
            // key within 400 ms, so the count goes from 1 to 2; a press at 1500 ms instead resets
            // it to 1.
            key == lastSingleKey && now - lastSingleAt <= MULTI_PRESS_INTERVAL -> singlePressCount + 1
            else -> 1
        }
        lastSingleKey = if (single) key else null
        lastSingleAt = now
        // A copy, so the combination compared below does not change as keys are released later.
        val pressed = Hotkey(pressedKeys.toMutableSet())
        AppInfo.runtimeProps.hotkeyTriggers.forEach { (text, pair) ->
            val hotkey = runCatching { Hotkey.parseHotkey(text) }.getOrNull() ?: return@forEach
            val matched = if (hotkey is SingleHotkey) {
                // A single hotkey needs its key pressed alone exactly clickCount times in a row.
                single && singlePressCount == hotkey.clickCount && hotkey.getAllKeys().first() == key
            } else {
                hotkey == pressed
            }
            // A non-global trigger is dropped while the action window lacks focus.
            if (!matched || !pair.global && !inApp) return@forEach
            // The next press within the interval then counts as 1 again, so three quick presses do
            // not fire a double-press hotkey twice.
            if (hotkey is SingleHotkey) singlePressCount = 0
            EventBus.emit(HotkeyEvent(hotkey, inApp))
            val handler = Plugins.getActionHandler(pair.handlerName) ?: return@forEach
            // The handler runs as a background task under its plugin's class loader, and only if
            // it supports hot-event triggers; HotkeyEvent is emitted either way.
            if (handler.handler.isSupportHotEventTrigger) AsyncTasks.execute {
                Plugins.getInfo(handler.pluginId).runWithLoader { handler.handler.triggerOnHotEvent(HotEventType.HOTKEY) }
            }
        }
    }

    private fun emitMouse(e: NativeMouseEvent, create: (Int, Int, Int, Int, Int, Int) -> AppEvent) {
        if (!ignoreMouseEvent.get()) EventBus.emit(create(e.id, e.modifiers, e.x, e.y, e.clickCount, e.button))
    }

    override fun nativeMouseClicked(e: NativeMouseEvent) {
        emitMouse(e, ::NativeMouseClickedEvent)
        if (e.clickCount == 2) emitMouse(e, ::NativeMouseDoubleClickedEvent)
    }

    override fun nativeMousePressed(e: NativeMouseEvent) = emitMouse(e, ::NativeMousePressedEvent)

    override fun nativeMouseReleased(e: NativeMouseEvent) = emitMouse(e, ::NativeMouseReleasedEvent)

    override fun nativeMouseMoved(e: NativeMouseEvent) = emitMouse(e, ::NativeMouseMovedEvent)

    override fun nativeMouseDragged(e: NativeMouseEvent) = emitMouse(e, ::NativeMouseDraggedEvent)

    override fun nativeMouseWheelMoved(e: com.github.kwhat.jnativehook.mouse.NativeMouseWheelEvent) {
        if (ignoreMouseEvent.get()) return
        EventBus.emit(NativeMouseWheelEvent(e.id, e.modifiers, e.x, e.y, e.clickCount, e.scrollType, e.scrollAmount, e.wheelRotation))
    }
}
