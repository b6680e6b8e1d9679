/*
 * Wraps one undecorated, always-on-top Compose dialog as the app's action window, which the
 * companion holds and rebuilds when an uncaught exception reaches the thread that last set its
 * content. showWindow and hideWindow drive its lifecycle. Showing places the dialog on the current
 * screen, subscribes a global native mouse-press listener and records the show time. Hiding first
 * asks EventBus listeners whether to proceed, then undoes that setup. A press outside the dialog
 * and outside every visible attached window ends focus, saves settings and hides the window unless
 * pinned; presses inside the top strip drag it, and moves or resizes made through setLocation or
 * setSize reach the attached windows.
 */
package top.myrest.myflow.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.window.DialogWindowScope
import androidx.compose.ui.window.WindowExceptionHandler

import cn.hutool.core.img.ImgUtil
import cn.hutool.core.io.FileUtil
import cn.hutool.core.io.resource.ResourceUtil
import cn.hutool.core.thread.ThreadUtil

import io.ktor.util.collections.ConcurrentSet

import java.awt.AWTKeyStroke
import java.awt.BufferCapabilities
import java.awt.Color
import java.awt.Component
import java.awt.ComponentOrientation
import java.awt.Container
import java.awt.Cursor
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Event
import java.awt.FileDialog
import java.awt.FocusTraversalPolicy
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.ImageCapabilities
import java.awt.Insets
import java.awt.LayoutManager
import java.awt.MenuComponent
import java.awt.Point
import java.awt.PopupMenu
import java.awt.Rectangle
import java.awt.Shape
import java.awt.Toolkit
import java.awt.Window
import java.awt.dnd.DropTarget
import java.awt.event.ComponentListener
import java.awt.event.ContainerListener
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.HierarchyBoundsListener
import java.awt.event.HierarchyListener
import java.awt.event.InputMethodListener
import java.awt.event.KeyListener
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.awt.event.MouseWheelListener
import java.awt.event.WindowFocusListener
import java.awt.event.WindowListener
import java.awt.event.WindowStateListener
import java.awt.im.InputContext
import java.awt.im.InputMethodRequests
import java.awt.image.BufferStrategy
import java.awt.image.ColorModel
import java.awt.image.ImageObserver
import java.awt.image.ImageProducer
import java.awt.image.VolatileImage
import java.beans.PropertyChangeListener
import java.io.File
import java.io.FilenameFilter
import java.io.PrintStream
import java.io.PrintWriter
import java.util.EventListener
import java.util.Locale
import java.util.ResourceBundle
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import javax.accessibility.AccessibleContext
import javax.swing.JLayeredPane
import javax.swing.JMenuBar
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.TransferHandler

import org.jetbrains.skiko.GraphicsApi
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import top.myrest.myflow.AppInfo
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.enumeration.ActionWindowHideWay
import top.myrest.myflow.event.ActionWindowBeforeHideEvent
import top.myrest.myflow.event.ActionWindowDraggedEvent
import top.myrest.myflow.event.ActionWindowHideEvent
import top.myrest.myflow.event.ActionWindowShowEvent
import top.myrest.myflow.event.BaseEventListener
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.EventExtraDetail
import top.myrest.myflow.event.NativeMousePressedEvent
import top.myrest.myflow.event.ShouldClearUIResourceEvent
import top.myrest.myflow.util.AsyncTasks
import top.myrest.myflow.util.DateFormats
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.RectangleRange
import top.myrest.myflow.util.Screens
import top.myrest.myflow.util.toRange

/**
 * The constructor is private, so instances come only from the companion and from the crash handler
 * in initContent. Each instance owns its own dialog, file chooser and listeners.
 */
class ActionWindow private constructor() : MyWindow {
    private val log: Logger = LoggerFactory.getLogger(ActionWindow::class.java)

    companion object {
        // Created and configured when the class loads. The uncaught-exception handler in
        // initContent reassigns it, so code that reads it later gets the replacement, while
        // references captured earlier still point at the disposed window.
        internal var actionWindow = ActionWindow().init()
    }

    /**
     * All window state lives in this dialog, and every forwarding method below reads or writes it
     * directly.
     */
    private val dialog = ComposeDialog()
    /**
     * Owned by the dialog and reused across calls. A directory set by one showFileChooser call
     * stays for the next one unless initDir overrides it; it starts at the user home, set in init.
     */
    private val fileChooser = FileDialog(dialog)
    /**
     * Default filter for showFileChooser; it accepts every name in every directory.
     */
    private val acceptAnyFile = FilenameFilter { _, _ -> true }

    /**
     * Gates drag start in mousePressed. showWindow resets it to true on every show, so
     * setCanDrag(false) lasts only until the next show.
     */
    private val canDrag = AtomicBoolean(true)
    /**
     * Millisecond timestamps. showAt is written 500 ms after a show is scheduled, and hideAt is
     * written only after a hide actually completes; both stay 0 until the first one happens.
     */
    private val showAt = AtomicLong(0L)
    private val hideAt = AtomicLong(0L)
    /**
     * Set by any press on the dialog and cleared by an outside press or by hiding. It is tracked
     * separately from AWT focus, so hasFocused and isFocused can disagree.
     */
    private val focused = AtomicBoolean(false)
    /**
     * Makes init a no-op after its first run on the same instance.
     */
    private val inited = AtomicBoolean(false)
    /**
     * Windows that follow this one: they are shown, hidden and told about moves and resizes
     * together with it. Because it is a set, attaching the same window twice keeps a single entry.
     */
    val attachedWindows: MutableSet<AttachedWindow> = ConcurrentSet()

    val lastShowAt: Long
        get() = showAt.get()
    val lastHideAt: Long
        get() = hideAt.get()

    /**
     * Recomputed from the dialog's current bounds on every read, so it always reflects the latest
     * move or resize.
     */
    override val range: RectangleRange
        get() = dialog.toRange()


    /**
     * Configures the dialog once and returns this, so it can be chained after the constructor. The
     * dialog starts invisible with opacity 0, which means nothing appears until showWindow sets
     * the configured opacity.
     */
    private fun init(): ActionWindow {
        if (inited.get()) {
            return this
        }
        dialog.title = AppInfo.APP_NAME
        dialog.isUndecorated = true
        dialog.isAlwaysOnTop = true
        dialog.type = Window.Type.NORMAL
        dialog.isVisible = false
        dialog.opacity = 0f
        dialog.isAutoRequestFocus = true
        fileChooser.directory = FileUtil.getUserHomePath()
        // The locale is applied only when the configured language maps to one; otherwise the
        // dialog keeps its default.
        if (AppInfo.runtimeProps.language.locale != null) {
            dialog.locale = AppInfo.runtimeProps.language.locale
        }
        // Reads the logo first through ImgUtil.read on AppInfo.LOGO, then as a classpath resource
        // stream. If both fail the result is null and the icon is simply left unset, so a missing
        // logo never aborts init.
        val iconImage = runCatching { ImgUtil.read(AppInfo.LOGO) }
            .getOrElse {
                runCatching {
                    ResourceUtil.getStream(AppInfo.LOGO).use { ImgUtil.read(it) }
                }.getOrElse { null }
            }
        // Registered once per instance. A window rebuilt by the crash handler runs its own init
        // and gets its own listener pair.
        dialog.addMouseListener(mousePressListener)
        dialog.addMouseMotionListener(motionListener)
        if (iconImage != null) {
            dialog.setIconImage(iconImage)
        }
        inited.set(true)
        return this
    }

    override fun attachWindow(window: AttachedWindow) {
        attachedWindows.add(window)
    }

    override fun detachWindow(window: AttachedWindow) {
        attachedWindows.remove(window)
    }

    /**
     * True only while the window is both visible and marked focused by a press; a visible window
     * nobody has clicked since it was shown returns false.
     */
    override fun hasFocused(): Boolean {
        return focused.get() && dialog.isVisible
    }

    /**
     * Subscribed to global native mouse presses only between showWindow (listen) and hideWindow or
     * dispose (unlisten). It reports Int.MAX_VALUE as its priority.
     */
    val mouseListener = object : BaseEventListener<NativeMousePressedEvent>(NativeMousePressedEvent::class.java) {
        override fun priority(): Int {
            return Int.MAX_VALUE
        }

        override fun onEvent(detail: EventExtraDetail, event: NativeMousePressedEvent) {
            // Presses are ignored while the window is hidden, and also during the short period
            // after a show. That stops the press that opened the window from immediately closing
            // it.
            if (dialog.isVisible && !isShowedAtMomentAgo()) {
                if (!this@ActionWindow.range.isInRange(event.point)) {
                    // forEach is inline, so this return exits onEvent entirely. A press on a
                    // visible attached window therefore neither saves settings nor hides the
                    // action window.
                    attachedWindows.forEach {
                        if (it.isVisible && it.range.isInRange(event.point)) {
                            return
                        }
                    }
                    // Only the first outside press after the window gained focus saves settings.
                    // The JSON round trip builds a separate ConfigProps object from runtimeProps,
                    // so later edits to runtimeProps do not change configProps until the next
                    // save.
                    if (focused.get()) {
                        focused.set(false)
                        val json = Jackson.toJsonString(AppInfo.runtimeProps)
                        AppInfo.configProps = Jackson.jsonMapper.readValue(json, ConfigProps::class.java)
                        ConfigProps.write()
                    }
                    // A missing provider or state counts as not pinned, so the window hides.
                    val pinned = Composes.actionWindowProvider?.getState()?.isPinned() ?: false
                    if (!pinned) {
                        hideWindow(ActionWindowHideWay.LOST_FOCUS)
                    }
                }
            }
        }
    }

    /**
     * Compares against showAt, which is stamped 500 ms after showWindow schedules the show. The
     * guard therefore covers about one SECOND starting half a second after the show. Until that
     * stamp lands, it measures from the previous show.
     */
    fun isShowedAtMomentAgo(): Boolean {
        return System.currentTimeMillis() - lastShowAt < DateFormats.SECOND
    }

    fun isCanDrag(): Boolean {
        return canDrag.get()
    }

    /**
     * Takes effect at the next press, not during a drag already in progress; showWindow sets it
     * back to true.
     */
    fun setCanDrag(draggable: Boolean) {
        canDrag.set(draggable)
    }

    /**
     * Drag state shared by the two AWT listeners. mousePressed writes it, mouseDragged reads it
     * and mouseReleased clears dragAvailable.
     */
    private val dragAvailable = AtomicBoolean(false)
    private val yOffset = AtomicInteger(0)
    private val xOffset = AtomicInteger(0)
    private val motionListener = object : MouseMotionListener {
        override fun mouseMoved(e: MouseEvent) {
        }

        // Places the window at the mouse position plus the offset saved on press. Example: if
        // range.x was 100 and the press was at x 130, xOffset is -30, and dragging the mouse to x
        // 200 puts the window at x 170.
        override fun mouseDragged(e: MouseEvent) {
            if (dragAvailable.get()) {
                val mouseLoc = e.locationOnScreen
                val event = ActionWindowDraggedEvent(
                    x = mouseLoc.x + xOffset.get(),
                    y = mouseLoc.y + yOffset.get(),
                    mouseLocation = mouseLoc
                )
                // Moves the window the companion currently holds, through setLocation, so attached
                // windows follow. The event is emitted after the move, and its x and y equal the
                // new location.
                actionWindow.setLocation(event.x, event.y)
                EventBus.emit(event)
            }
        }
    }

    private val mousePressListener = object : MouseListener {
        override fun mouseClicked(e: MouseEvent) {
        }

        override fun mouseExited(e: MouseEvent) {
        }

        override fun mouseEntered(e: MouseEvent) {
        }

        // Ends any drag. The next drag needs a fresh press inside the strip.
        override fun mouseReleased(e: MouseEvent) {
            dragAvailable.set(false)
        }

        // Every press marks the window focused, whether or not it starts a drag.
        override fun mousePressed(e: MouseEvent) {
            focused.set(true)
            val window = AppInfo.actionWindow
            // The strip spans the full window width, from the top edge down to the bottom of the
            // action text field. When no provider exists both terms are 0, the strip has zero
            // height, and only a press exactly on the top edge could start a drag.
            if (actionWindow.isCanDrag()) {
                // only the strip above and including the action text field starts a drag
                val range = RectangleRange(
                    startX = window.getLocation().x,
                    startY = window.getLocation().y,
                    endX = window.getLocation().x + window.getWidth(),
                    endY = window.getLocation().y
                            + (Composes.actionWindowProvider?.getActionTextFieldLocationOffset()?.y ?: 0)
                            + (Composes.actionWindowProvider?.getActionTextFieldHeight() ?: 0)
                )
                // Example: window at (100, 50), width 600, field offset y 20 and height 40 give a
                // strip from x 100 to 700 and y 50 to 110. A press at (300, 80) starts a drag; a
                // press at (300, 150) does not.
                val mouseLoc = e.locationOnScreen
                if (range.isInRange(mouseLoc)) {
                    dragAvailable.set(true)
                    // The offsets are usually zero or negative, since the press lies inside the
                    // range.
                    xOffset.set(range.x - mouseLoc.x)
                    yOffset.set(range.y - mouseLoc.y)
                } else {
                    dragAvailable.set(false)
                }
            } else {
                dragAvailable.set(false)
            }
        }
    }

    fun getHeight(): Int {
        return dialog.height
    }

    /**
     * Both single-axis setters go through setSize(width, height), so attached windows hear about
     * the change.
     */
    fun setHeight(value: Int) {
        setSize(getWidth(), value)
    }

    fun getWidth(): Int {
        return dialog.width
    }

    fun setWidth(value: Int) {
        setSize(value, getHeight())
    }

    /**
     * Returns 0 for the undecorated dialog init creates, and 40 only after setUndecorated(false).
     */
    fun getInitHeight(): Int {
        return if (dialog.isUndecorated) 0 else 40
    }

    /**
     * Shows the native chooser in place of the action window and returns the chosen files, or an
     * empty list when the user cancels. Settings such as directory and mode stay on the shared
     * chooser after the call.
     */
    fun showFileChooser(
        multiSelect: Boolean = false,
        filenameFilter: FilenameFilter = acceptAnyFile,
        fileToSave: Boolean = false,
        initDir: String? = null,
    ): List<File> {
        fileChooser.isVisible = false
        if (initDir != null) fileChooser.directory = initDir
        fileChooser.isMultipleMode = multiSelect
        fileChooser.filenameFilter = filenameFilter
        fileChooser.mode = if (fileToSave) FileDialog.SAVE else FileDialog.LOAD
        // The dialog's visibility is captured before hiding. Attached windows are restored to that
        // same value rather than their own previous state, so a hidden attached window becomes
        // visible again if the dialog was visible.
        val visible = dialog.isVisible
        attachedWindows.forEach {
            it.isVisible = false
        }
        dialog.isVisible = false
        // FileDialog is modal, so this call blocks until the user closes it; the restore steps
        // below run only afterwards.
        fileChooser.isVisible = true
        val files = fileChooser.files.toList()
        attachedWindows.forEach {
            it.isVisible = visible
        }
        dialog.isVisible = visible
        return files
    }

    /**
     * The screen range used for the last placement. showWindow recentres only when the current
     * screen's range differs from it, so a position the user dragged to survives hide and show on
     * the same screen.
     */
    private val lastScreenRange = AtomicReference(RectangleRange(0, 0, 0, 0, 0, 0))

    /**
     * Returns at once when already visible. Otherwise all work is queued on the AWT event thread,
     * so the window is not yet visible when this method returns.
     */
    fun showWindow() {
        if (dialog.isVisible) {
            return
        }
        SwingUtilities.invokeLater {
            val range = Screens.currScreenRange
            if (lastScreenRange.get() != range) {
                lastScreenRange.set(range)
                // Integer arithmetic places the window at 45% of the free width and 30% of the
                // free height. Example: a screen at 0 with rWidth 1920 and a dialog 800 wide gives
                // x = 1120*45/100 = 504; rHeight 1080 with a dialog 400 tall gives y = 680*3/10 =
                // 204.
                val x = range.startX + (range.rWidth - dialog.size.width) * 45 / 100
                val y = range.startY + (range.rHeight - dialog.size.height) * 3 / 10
                dialog.setLocation(x, y)
            }
            // Setting opacity before making the dialog visible makes it appear at full configured
            // opacity, after init or hideWindow left it at 0.
            canDrag.set(true)
            dialog.opacity = AppInfo.runtimeProps.opacity
            dialog.isVisible = true
            dialog.toFront()
            dialog.requestFocus()
            // Starts global press handling only while the window is shown; hideWindow and dispose
            // unlisten it again.
            mouseListener.listen()
            // The show timestamp and ActionWindowShowEvent are delayed 500 ms on another thread.
            // Listeners should not assume the window has just appeared when the event arrives.
            AsyncTasks.execute {
                ThreadUtil.sleep(500L)
                showAt.set(System.currentTimeMillis())
                EventBus.emit(ActionWindowShowEvent())
            }
            // Attached windows are shown and given the dialog's current range, because a recentre
            // above bypassed setLocation and sent them no update.
            attachedWindows.forEach {
                it.isVisible = true
                it.onWindowLocationUpdate(this@ActionWindow.range)
            }
        }
    }

    /**
     * Hides the window only when it is visible, the file chooser is closed, and no
     * ActionWindowBeforeHideEvent listener cleared shouldHide. It blocks until both emitted events
     * have been handled.
     */
    fun hideWindow(hideWay: ActionWindowHideWay) {
        // Because hideWindow skips while the chooser is visible, the outside presses that reach
        // mouseListener during this call cannot hide the window.
        if (dialog.isVisible && !fileChooser.isVisible) {
            val hideEvent = ActionWindowBeforeHideEvent(hideWay = hideWay)
            // Waiting on the emit result lets listeners change shouldHide before it is read on the
            // next line.
            EventBus.emit(hideEvent).get(500L, TimeUnit.SECONDS)
            if (hideEvent.shouldHide) {
                // UI resources are cleared before anything is hidden, and the call waits until
                // that work completes.
                EventBus.emit(ShouldClearUIResourceEvent()).get(100L, TimeUnit.SECONDS)
                // Stops the global press listener, so presses while hidden do nothing until the
                // next showWindow.
                mouseListener.unlisten()
                attachedWindows.forEach {
                    it.isVisible = false
                }
                focused.set(false)
                // Opacity drops to 0 before the dialog becomes invisible, matching the state init
                // creates; showWindow restores it.
                dialog.opacity = 0f
                dialog.isVisible = false
                EventBus.emit(ActionWindowHideEvent())
                // hideAt is stamped after ActionWindowHideEvent is emitted, so listeners of that
                // event still see the previous hide time in lastHideAt.
                hideAt.set(System.currentTimeMillis())
            } else {
                log.info("some listener intercepted hide event, not hide action window")
            }
        }
    }

    /**
     * Private component add and remove; the public overloads further down take names, indices,
     * constraints or menus instead.
     */
    private fun add(component: Component): Component {
        return dialog.add(component)
    }

    private fun remove(component: Component) {
        return dialog.remove(component)
    }

    /**
     * Kept so the crash handler can hand the same composable to the replacement window; it is set
     * by either setContent overload.
     */
    private lateinit var content: @Composable DialogWindowScope.() -> Unit
    fun setContent(content: @Composable DialogWindowScope.() -> Unit) {
        initContent(content)
        dialog.setContent(content)
    }

    /**
     * Read from the dialog once at construction. Assigning it changes only this property and does
     * not write back to the dialog.
     */
    var compositionLocalContext: CompositionLocalContext? = dialog.compositionLocalContext

    /**
     * Like compositionLocalContext, this holds the dialog's value as read at construction, and
     * assigning it does not reach the dialog.
     */
    @ExperimentalComposeUiApi
    var exceptionHandler: WindowExceptionHandler? = dialog.exceptionHandler

    /**
     * Same as the plain setContent, but also passes preview and regular key handlers to the
     * dialog. Each handler returns true to consume the event.
     */
    @ExperimentalComposeUiApi
    fun setContent(
        onPreviewKeyEvent: (KeyEvent) -> Boolean = { false },
        onKeyEvent: (KeyEvent) -> Boolean = { false },
        content: @Composable DialogWindowScope.() -> Unit
    ) {
        initContent(content)
        dialog.setContent(onPreviewKeyEvent, onKeyEvent, content)
    }

    /**
     * Records the content and installs the crash handler on whichever thread calls setContent.
     * Each later call replaces that thread's handler, and the replacement window's own setContent
     * installs a new one.
     */
    private fun initContent(content: @Composable DialogWindowScope.() -> Unit) {
        this.content = content
        // on a fatal error, rebuild the action window from the old one and show it again
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
            run {
                log.error("fatal error", e)
                // The state cache is cleared before the new window is built, so its content starts
                // from fresh state.
                Composes.deleteStateCache()
                val oldActionWindow = actionWindow
                // The replacement copies location, size and content from the old window before the
                // old one is disposed, since dispose leaves nothing to read afterwards. Attached
                // windows are moved before showWindow, so they are shown and repositioned together
                // with the new window.
                actionWindow = ActionWindow().init()
                actionWindow.setLocation(oldActionWindow.getLocation())
                actionWindow.setSize(oldActionWindow.getSize())
                actionWindow.setContent(oldActionWindow.content)
                oldActionWindow.attachedWindows.forEach {
                    actionWindow.attachWindow(it)
                }
                // Disposing the old window also unsubscribes its global listener, so only the new
                // window reacts to outside presses.
                oldActionWindow.dispose()
                actionWindow.showWindow()
            }
        }
    }

    /**
     * Unsubscribes the global listener, disposes the file chooser and hides and disposes the dialog.
     */
    private fun dispose() {
        mouseListener.unlisten()
        fileChooser.isVisible = false
        fileChooser.dispose()
        dialog.isVisible = false
        dialog.dispose()
    }

    /**
     * Undecoration is set to true by init; changing it also changes what getInitHeight returns.
     */
    fun isUndecorated(): Boolean {
        return dialog.isUndecorated
    }

    fun setUndecorated(value: Boolean) {
        dialog.isUndecorated = value
    }

    fun isResizable(): Boolean {
        return dialog.isResizable
    }

    fun setResizable(value: Boolean) {
        dialog.isResizable = value
    }

    fun isTransparent(): Boolean {
        return dialog.isTransparent
    }

    fun setTransparent(value: Boolean) {
        dialog.isTransparent = value
    }

    fun onRenderApiChanged(action: () -> Unit) {
        dialog.onRenderApiChanged(action)
    }

    fun getWindowHandle(): Long {
        return dialog.windowHandle
    }

    fun getRenderApi(): GraphicsApi {
        return dialog.renderApi
    }

    fun addMouseListener(listener: MouseListener) {
        dialog.addMouseListener(listener)
    }

    fun removeMouseListener(listener: MouseListener) {
        dialog.removeMouseListener(listener)
    }

    fun addMouseMotionListener(listener: MouseMotionListener) {
        dialog.addMouseMotionListener(listener)
    }

    fun removeMouseMotionListener(listener: MouseMotionListener) {
        dialog.removeMouseMotionListener(listener)
    }

    fun addMouseWheelListener(listener: MouseWheelListener) {
        dialog.addMouseWheelListener(listener)
    }

    fun removeMouseWheelListener(listener: MouseWheelListener) {
        dialog.removeMouseWheelListener(listener)
    }

    override fun equals(other: Any?): Boolean {
        // Compares the wrapped dialog against the other window's wrapped dialog, or against other
        // itself, so the result follows dialog.equals.
        return dialog.equals((other as? ActionWindow)?.dialog ?: other)
    }

    /**
     * Delegates to the dialog, like equals, so equal wrappers always share a hash code.
     */
    override fun hashCode(): Int {
        return dialog.hashCode()
    }

    /**
     * Reports the dialog's string, not anything that identifies this wrapper.
     */
    override fun toString(): String {
        return dialog.toString()
    }

    fun getGraphics(): Graphics {
        return dialog.graphics
    }

    fun update(g: Graphics) {
        return dialog.update(g)
    }

    fun repaint(time: Long, x: Int, y: Int, width: Int, height: Int) {
        return dialog.repaint(time, x, y, width, height)
    }

    fun getAccessibleContext(): AccessibleContext {
        return dialog.accessibleContext
    }

    fun getLayout(): LayoutManager {
        return dialog.layout
    }

    fun setLayout(manager: LayoutManager) {
        dialog.layout = manager
    }

    fun getRootPane(): JRootPane {
        return dialog.rootPane
    }

    fun getContentPane(): Container {
        return dialog.contentPane
    }

    fun setContentPane(contentPane: Container) {
        dialog.contentPane = contentPane
    }

    fun getLayeredPane(): JLayeredPane {
        return dialog.layeredPane
    }

    fun setLayeredPane(layeredPane: JLayeredPane) {
        dialog.layeredPane = layeredPane
    }

    fun getGlassPane(): Component {
        return dialog.glassPane
    }

    fun setGlassPane(glassPane: Component) {
        dialog.glassPane = glassPane
    }

    fun getTransferHandler(): TransferHandler {
        return dialog.transferHandler
    }

    fun setTransferHandler(newHandler: TransferHandler) {
        dialog.transferHandler = newHandler
    }

    fun getDefaultCloseOperation(): Int {
        return dialog.defaultCloseOperation
    }

    fun setDefaultCloseOperation(operation: Int) {
        dialog.defaultCloseOperation = operation
    }

    fun getJMenuBar(): JMenuBar {
        return dialog.jMenuBar
    }

    fun setJMenuBar(menu: JMenuBar) {
        dialog.jMenuBar = menu
    }

    /**
     * Reports AWT visibility only. Use hasFocused to know whether the user is working in the
     * window.
     */
    fun isVisible(): Boolean {
        return dialog.isVisible
    }

    /**
     * Private, so outside code changes visibility only through showWindow and hideWindow, which
     * also handle listeners, opacity and attached windows.
     */
    private fun setVisible(value: Boolean) {
        dialog.isVisible = value
    }

    /**
     * Kept private so the deprecated AWT show and hide cannot bypass showWindow and hideWindow.
     */
    @Deprecated("")
    private fun show() {
        dialog.show()
    }

    @Deprecated("")
    private fun hide() {
        dialog.hide()
    }

    fun getBackground(): Color {
        return dialog.background
    }

    fun setBackground(color: Color) {
        dialog.background = color
    }

    fun addNotify() {
        dialog.addNotify()
    }

    fun toBack() {
        dialog.toBack()
    }

    /**
     * showWindow overwrites opacity with the configured value and hideWindow resets it to 0, so a
     * value set here lasts only until the next show or hide.
     */
    fun getOpacity(): Float {
        return dialog.opacity
    }

    fun setOpacity(opacity: Float) {
        dialog.opacity = opacity
    }

    fun getShape(): Shape {
        return dialog.shape
    }

    fun setShape(shape: Shape) {
        dialog.shape = shape
    }

    fun isModal(): Boolean {
        return dialog.isModal
    }

    fun setModal(modal: Boolean) {
        dialog.isModal = modal
    }

    fun getModalityType(): Dialog.ModalityType {
        return dialog.modalityType
    }

    fun setModalityType(type: Dialog.ModalityType) {
        dialog.modalityType = type
    }

    /**
     * Starts as AppInfo.APP_NAME, set in init.
     */
    fun getTitle(): String {
        return dialog.title
    }

    fun setTitle(title: String) {
        dialog.title = title
    }

    /**
     * init turns this on; turning it off lets other windows cover the action window.
     */
    fun isAlwaysOnTop(): Boolean {
        return dialog.isAlwaysOnTop
    }

    fun setAlwaysOnTop(alwaysOnTop: Boolean) {
        dialog.isAlwaysOnTop = alwaysOnTop
    }

    @Deprecated("")
    fun postEvent(e: Event): Boolean {
        return dialog.postEvent(e)
    }

    fun getToolkit(): Toolkit {
        return dialog.toolkit
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    /**
     * init seeds this from the configured language when one is set.
     */
    var locale: Locale
        get() = dialog.locale
        set(value) {
            dialog.locale = value
        }

    /**
     * After moving the dialog, passes the new range to every attached window. This and
     * setLocation(Point) are the move paths that keep attached windows aligned.
     */
    fun setLocation(x: Int, y: Int) {
        dialog.setLocation(x, y)
        attachedWindows.forEach {
            it.onWindowLocationUpdate(range)
        }
    }

    fun getLocation(): Point {
        return dialog.location
    }
    fun setLocation(point: Point) {
        setLocation(point.x, point.y)
    }
    /**
     * Returns the dialog's own Dimension; read it as a snapshot, and resize through setSize so
     * attached windows are notified.
     */
    fun getSize(): Dimension {
        return dialog.size
    }

    fun setSize(value: Dimension) {
        setSize(value.width, value.height)
    }

    /**
     * Attached windows receive only the new width and height, not a range. A size change that does
     * not go through here sends them nothing.
     */
    fun setSize(width: Int, height: Int) {
        dialog.setSize(width, height)
        attachedWindows.forEach {
            it.onWindowSizeUpdate(width, height)
        }
    }

    /**
     * The private bounds setters call the dialog directly and do not notify attached windows.
     */
    private fun setBounds(x: Int, y: Int, width: Int, height: Int) {
        return dialog.setBounds(x, y, width, height)
    }

    private fun getBounds(): Rectangle {
        return dialog.bounds
    }

    private fun setBounds(rectangle: Rectangle) {
        dialog.bounds = rectangle
    }

    /**
     * Public, but it also bypasses the attached-window notifications that setLocation and setSize
     * send.
     */
    @Deprecated("")
    fun reshape(x: Int, y: Int, width: Int, height: Int) {
        dialog.reshape(x, y, width, height)
    }

    fun isOpaque(): Boolean {
        return dialog.isOpaque
    }

    /**
     * The private size-limit accessors leave minimum, preferred and maximum sizes unreachable from
     * outside this class.
     */
    private fun getMinimumSize(): Dimension {
        return dialog.minimumSize
    }

    private fun setMinimumSize(minimumSize: Dimension) {
        dialog.minimumSize = minimumSize
    }

    fun getCursor(): Cursor {
        return dialog.cursor
    }

    fun setCursor(cursor: Cursor) {
        dialog.cursor = cursor
    }

    fun paint(g: Graphics) {
        return dialog.paint(g)
    }

    fun createBufferStrategy(numBuffers: Int) {
        dialog.createBufferStrategy(numBuffers)
    }

    fun createBufferStrategy(numBuffers: Int, caps: BufferCapabilities) {
        return dialog.createBufferStrategy(numBuffers, caps)
    }

    fun getBufferStrategy(): BufferStrategy {
        return dialog.bufferStrategy
    }

    fun <T : EventListener> getListeners(listenerType: Class<T>): Array<T> {
        return dialog.getListeners(listenerType)
    }

    fun getInputContext(): InputContext {
        return dialog.inputContext
    }

    fun removeNotify() {
        return dialog.removeNotify()
    }

    fun getFocusTraversalKeys(id: Int): Set<AWTKeyStroke> {
        return dialog.getFocusTraversalKeys(id)
    }

    fun addPropertyChangeListener(listener: PropertyChangeListener) {
        return dialog.addPropertyChangeListener(listener)
    }

    fun addPropertyChangeListener(propertyName: String, listener: PropertyChangeListener) {
        return dialog.addPropertyChangeListener(propertyName, listener)
    }

    private fun isValidateRoot(): Boolean {
        return dialog.isValidateRoot
    }

    /**
     * init sets a single icon from the logo when it loads, so this list holds one image or none
     * until changed.
     */
    fun getIconImages(): List<Image> {
        return dialog.iconImages
    }

    fun setIconImages(icons: List<Image>) {
        dialog.iconImages = icons
    }

    fun setIconImage(image: Image) {
        dialog.setIconImage(image)
    }

    fun pack() {
        dialog.pack()
    }

    fun toFront() {
        dialog.toFront()
    }

    fun getOwner(): Window {
        return dialog.owner
    }

    fun getOwnedWindows(): Array<Window> {
        return dialog.ownedWindows
    }

    fun getModalExclusionType(): Dialog.ModalExclusionType {
        return dialog.modalExclusionType
    }

    fun setModalExclusionType(exclusionType: Dialog.ModalExclusionType) {
        return dialog.setModalExclusionType(exclusionType)
    }

    /**
     * Listeners are added directly on the dialog. A replacement window built after a crash does
     * not carry them over, only attached windows.
     */
    fun addWindowListener(l: WindowListener) {
        return dialog.addWindowListener(l)
    }

    fun addWindowStateListener(l: WindowStateListener) {
        return dialog.addWindowStateListener(l)
    }

    fun addWindowFocusListener(l: WindowFocusListener) {
        return dialog.addWindowFocusListener(l)
    }

    fun removeWindowListener(l: WindowListener) {
        return dialog.removeWindowListener(l)
    }

    fun removeWindowStateListener(l: WindowStateListener) {
        return dialog.removeWindowStateListener(l)
    }

    fun removeWindowFocusListener(l: WindowFocusListener) {
        return dialog.removeWindowFocusListener(l)
    }

    fun getWindowListeners(): Array<WindowListener> {
        return dialog.windowListeners
    }

    fun getWindowFocusListeners(): Array<WindowFocusListener> {
        return dialog.windowFocusListeners
    }

    fun getWindowStateListeners(): Array<WindowStateListener> {
        return dialog.windowStateListeners
    }

    fun isAlwaysOnTopSupported(): Boolean {
        return dialog.isAlwaysOnTopSupported
    }

    /**
     * Returns null when no component in the dialog holds keyboard focus.
     */
    fun getFocusOwner(): Component? {
        return dialog.focusOwner
    }

    fun getMostRecentFocusOwner(): Component? {
        return dialog.mostRecentFocusOwner
    }

    fun isActive(): Boolean {
        return dialog.isActive
    }

    /**
     * Reflects AWT window focus, not the focused flag, which is set only by mouse presses.
     */
    fun isFocused(): Boolean {
        return dialog.isFocused
    }

    fun getFocusableWindowState(): Boolean {
        return dialog.focusableWindowState
    }

    fun setFocusableWindowState(focusableWindowState: Boolean) {
        return dialog.setFocusableWindowState(focusableWindowState)
    }

    fun isAutoRequestFocus(): Boolean {
        return dialog.isAutoRequestFocus
    }

    fun setAutoRequestFocus(autoRequestFocus: Boolean) {
        return dialog.setAutoRequestFocus(autoRequestFocus)
    }

    fun applyResourceBundle(rb: ResourceBundle) {
        return dialog.applyResourceBundle(rb)
    }

    fun applyResourceBundle(rbName: String) {
        return dialog.applyResourceBundle(rbName)
    }

    fun getType(): Window.Type {
        return dialog.type
    }

    fun setType(type: Window.Type) {
        return dialog.setType(type)
    }

    private fun setLocationRelativeTo(c: Component?) {
        return dialog.setLocationRelativeTo(c)
    }

    private fun isLocationByPlatform(): Boolean {
        return dialog.isLocationByPlatform
    }

    private fun setLocationByPlatform(locationByPlatform: Boolean) {
        return dialog.setLocationByPlatform(locationByPlatform)
    }

    fun add(popup: PopupMenu) {
        return dialog.add(popup)
    }

    fun remove(popup: MenuComponent) {
        return dialog.remove(popup)
    }

    fun repaint() {
        return dialog.repaint()
    }

    fun repaint(tm: Long) {
        return dialog.repaint(tm)
    }

    fun repaint(x: Int, y: Int, width: Int, height: Int) {
        return dialog.repaint(x, y, width, height)
    }

    private fun show(b: Boolean) {
        return dialog.show(b)
    }

    fun imageUpdate(img: Image, infoflags: Int, x: Int, y: Int, w: Int, h: Int): Boolean {
        return dialog.imageUpdate(img, infoflags, x, y, w, h)
    }

    fun getFont(): Font {
        return dialog.font
    }

    fun setFont(f: Font) {
        dialog.font = f
    }

    fun getName(): String {
        return dialog.name
    }

    fun setName(name: String) {
        return dialog.setName(name)
    }

    fun getParent(): Container {
        return dialog.parent
    }

    fun getDropTarget(): DropTarget {
        return dialog.dropTarget
    }

    fun setDropTarget(dt: DropTarget) {
        dialog.dropTarget = dt
    }

    fun getGraphicsConfiguration(): GraphicsConfiguration {
        return dialog.graphicsConfiguration
    }

    fun isValid(): Boolean {
        return dialog.isValid
    }

    fun isDisplayable(): Boolean {
        return dialog.isDisplayable
    }

    fun getMousePosition(): Point? {
        return dialog.mousePosition
    }

    fun isEnabled(): Boolean {
        return dialog.isEnabled
    }

    fun setEnabled(b: Boolean) {
        return dialog.setEnabled(b)
    }

    fun enable() {
        return dialog.enable()
    }

    fun enable(b: Boolean) {
        return dialog.enable(b)
    }

    fun disable() {
        return dialog.disable()
    }

    fun isDoubleBuffered(): Boolean {
        return dialog.isDoubleBuffered
    }

    fun enableInputMethods(enable: Boolean) {
        return dialog.enableInputMethods(enable)
    }

    fun getForeground(): Color {
        return dialog.foreground
    }

    fun setForeground(c: Color) {
        dialog.foreground = c
    }

    fun isForegroundSet(): Boolean {
        return dialog.isForegroundSet
    }

    fun isBackgroundSet(): Boolean {
        return dialog.isBackgroundSet
    }

    fun isFontSet(): Boolean {
        return dialog.isFontSet
    }

    fun getColorModel(): ColorModel {
        return dialog.colorModel
    }

    /**
     * Follows the AWT pattern of filling and returning rv instead of allocating a new Point.
     */
    fun getLocation(rv: Point): Point {
        return dialog.getLocation(rv)
    }

    fun getLocationOnScreen(): Point {
        return dialog.locationOnScreen
    }

    fun location(): Point {
        return dialog.location()
    }

    /**
     * The private move and resize helpers call the deprecated AWT forms directly and skip
     * attached-window updates.
     */
    private fun move(x: Int, y: Int) {
        return dialog.move(x, y)
    }

    fun getSize(rv: Dimension): Dimension {
        return dialog.getSize(rv)
    }

    fun size(): Dimension {
        return dialog.size()
    }

    private fun resize(width: Int, height: Int) {
        return dialog.resize(width, height)
    }

    private fun resize(d: Dimension) {
        return dialog.resize(d)
    }

    fun getBounds(rv: Rectangle): Rectangle {
        return dialog.getBounds(rv)
    }

    fun bounds(): Rectangle {
        return dialog.bounds()
    }

    fun getX(): Int {
        return dialog.x
    }

    fun getY(): Int {
        return dialog.y
    }

    private fun isLightweight(): Boolean {
        return dialog.isLightweight
    }


    private fun getPreferredSize(): Dimension {
        return dialog.preferredSize
    }

    private fun setPreferredSize(preferredSize: Dimension?) {
        dialog.preferredSize = preferredSize
    }

    private fun isMinimumSizeSet(): Boolean {
        return dialog.isMinimumSizeSet
    }

    private fun getMaximumSize(): Dimension {
        return dialog.maximumSize
    }

    private fun setMaximumSize(maximumSize: Dimension?) {
        dialog.maximumSize = maximumSize
    }

    fun isMaximumSizeSet(): Boolean {
        return dialog.isMaximumSizeSet
    }

    fun getBaseline(width: Int, height: Int): Int {
        return dialog.getBaseline(width, height)
    }

    fun getBaselineResizeBehavior(): Component.BaselineResizeBehavior {
        return dialog.baselineResizeBehavior
    }

    fun revalidate() {
        return dialog.revalidate()
    }

    fun getFontMetrics(font: Font): FontMetrics {
        return dialog.getFontMetrics(font)
    }

    fun isCursorSet(): Boolean {
        return dialog.isCursorSet
    }

    fun paintAll(g: Graphics) {
        return dialog.paintAll(g)
    }

    fun printAll(g: Graphics) {
        return dialog.printAll(g)
    }

    fun createImage(producer: ImageProducer): Image {
        return dialog.createImage(producer)
    }

    fun createImage(width: Int, height: Int): Image {
        return dialog.createImage(width, height)
    }

    fun createVolatileImage(width: Int, height: Int): VolatileImage {
        return dialog.createVolatileImage(width, height)
    }

    fun createVolatileImage(width: Int, height: Int, caps: ImageCapabilities): VolatileImage {
        return dialog.createVolatileImage(width, height, caps)
    }

    fun prepareImage(image: Image, observer: ImageObserver): Boolean {
        return dialog.prepareImage(image, observer)
    }

    fun prepareImage(image: Image, width: Int, height: Int, observer: ImageObserver): Boolean {
        return dialog.prepareImage(image, width, height, observer)
    }

    fun checkImage(image: Image, observer: ImageObserver): Int {
        return dialog.checkImage(image, observer)
    }

    fun checkImage(image: Image, width: Int, height: Int, observer: ImageObserver): Int {
        return dialog.checkImage(image, width, height, observer)
    }

    fun getIgnoreRepaint(): Boolean {
        return dialog.ignoreRepaint
    }

    fun setIgnoreRepaint(ignoreRepaint: Boolean) {
        return dialog.setIgnoreRepaint(ignoreRepaint)
    }

    fun contains(x: Int, y: Int): Boolean {
        return dialog.contains(x, y)
    }

    fun contains(p: Point): Boolean {
        return dialog.contains(p)
    }

    fun inside(x: Int, y: Int): Boolean {
        return dialog.inside(x, y)
    }

    fun addComponentListener(l: ComponentListener) {
        return dialog.addComponentListener(l)
    }

    fun removeComponentListener(l: ComponentListener) {
        return dialog.removeComponentListener(l)
    }

    fun getComponentListeners(): Array<ComponentListener> {
        return dialog.componentListeners
    }

    fun addFocusListener(l: FocusListener) {
        return dialog.addFocusListener(l)
    }

    fun removeFocusListener(l: FocusListener) {
        return dialog.removeFocusListener(l)
    }

    fun getFocusListeners(): Array<FocusListener> {
        return dialog.focusListeners
    }

    fun addHierarchyListener(l: HierarchyListener) {
        return dialog.addHierarchyListener(l)
    }

    fun removeHierarchyListener(l: HierarchyListener) {
        return dialog.removeHierarchyListener(l)
    }

    fun getHierarchyListeners(): Array<HierarchyListener> {
        return dialog.hierarchyListeners
    }

    fun addHierarchyBoundsListener(l: HierarchyBoundsListener) {
        return dialog.addHierarchyBoundsListener(l)
    }

    fun removeHierarchyBoundsListener(l: HierarchyBoundsListener) {
        return dialog.removeHierarchyBoundsListener(l)
    }

    fun getHierarchyBoundsListeners(): Array<HierarchyBoundsListener> {
        return dialog.hierarchyBoundsListeners
    }

    fun addKeyListener(l: KeyListener) {
        return dialog.addKeyListener(l)
    }

    fun removeKeyListener(l: KeyListener) {
        return dialog.removeKeyListener(l)
    }

    fun getKeyListeners(): Array<KeyListener> {
        return dialog.keyListeners
    }

    /**
     * The result includes the drag listener that init registers, so removing entries from it can
     * disable dragging.
     */
    fun getMouseListeners(): Array<MouseListener> {
        return dialog.mouseListeners
    }

    /**
     * Also includes the motion listener from init, which moves the window while a drag is active.
     */
    fun getMouseMotionListeners(): Array<MouseMotionListener> {
        return dialog.mouseMotionListeners
    }

    fun getMouseWheelListeners(): Array<MouseWheelListener> {
        return dialog.mouseWheelListeners
    }

    fun addInputMethodListener(l: InputMethodListener) {
        return dialog.addInputMethodListener(l)
    }

    fun removeInputMethodListener(l: InputMethodListener) {
        return dialog.removeInputMethodListener(l)
    }

    fun getInputMethodListeners(): Array<InputMethodListener> {
        return dialog.inputMethodListeners
    }

    fun getInputMethodRequests(): InputMethodRequests {
        return dialog.inputMethodRequests
    }

    fun handleEvent(evt: Event): Boolean {
        return dialog.handleEvent(evt)
    }

    fun mouseDown(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseDown(evt, x, y)
    }

    fun mouseDrag(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseDrag(evt, x, y)
    }

    fun mouseUp(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseUp(evt, x, y)
    }

    fun mouseMove(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseMove(evt, x, y)
    }

    fun mouseEnter(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseEnter(evt, x, y)
    }

    fun mouseExit(evt: Event, x: Int, y: Int): Boolean {
        return dialog.mouseExit(evt, x, y)
    }

    fun keyDown(evt: Event, key: Int): Boolean {
        return dialog.keyDown(evt, key)
    }

    fun keyUp(evt: Event, key: Int): Boolean {
        return dialog.keyUp(evt, key)
    }

    fun action(evt: Event, what: Any): Boolean {
        return dialog.action(evt, what)
    }

    fun gotFocus(evt: Event, what: Any): Boolean {
        return dialog.gotFocus(evt, what)
    }

    fun lostFocus(evt: Event, what: Any): Boolean {
        return dialog.lostFocus(evt, what)
    }

    fun isFocusTraversable(): Boolean {
        return dialog.isFocusTraversable
    }

    fun isFocusable(): Boolean {
        return dialog.isFocusable
    }

    fun setFocusable(focusable: Boolean) {
        return dialog.setFocusable(focusable)
    }

    fun getFocusTraversalKeysEnabled(): Boolean {
        return dialog.getFocusTraversalKeysEnabled()
    }

    fun setFocusTraversalKeysEnabled(focusTraversalKeysEnabled: Boolean) {
        return dialog.setFocusTraversalKeysEnabled(focusTraversalKeysEnabled)
    }

    /**
     * Overrides the MyWindow member. It only asks AWT for focus and does not set the focused flag
     * that hasFocused reads.
     */
    override fun requestFocus() {
        dialog.requestFocus()
    }

    fun requestFocus(cause: FocusEvent.Cause) {
        return dialog.requestFocus(cause)
    }

    fun requestFocusInWindow(): Boolean {
        return dialog.requestFocusInWindow()
    }

    fun requestFocusInWindow(cause: FocusEvent.Cause): Boolean {
        return dialog.requestFocusInWindow(cause)
    }

    fun transferFocus() {
        return dialog.transferFocus()
    }

    fun nextFocus() {
        return dialog.nextFocus()
    }

    fun transferFocusBackward() {
        return dialog.transferFocusBackward()
    }

    fun transferFocusUpCycle() {
        return dialog.transferFocusUpCycle()
    }

    /**
     * AWT focus state of the dialog itself, separate from hasFocused.
     */
    fun hasFocus(): Boolean {
        return dialog.hasFocus()
    }

    fun isFocusOwner(): Boolean {
        return dialog.isFocusOwner
    }

    fun list() {
        return dialog.list()
    }

    fun list(out: PrintStream) {
        return dialog.list(out)
    }

    fun list(out: PrintWriter) {
        return dialog.list(out)
    }

    fun removePropertyChangeListener(listener: PropertyChangeListener) {
        return dialog.removePropertyChangeListener(listener)
    }

    fun removePropertyChangeListener(propertyName: String, listener: PropertyChangeListener) {
        return dialog.removePropertyChangeListener(propertyName, listener)
    }

    fun getPropertyChangeListeners(): Array<PropertyChangeListener> {
        return dialog.propertyChangeListeners
    }

    fun getPropertyChangeListeners(propertyName: String): Array<PropertyChangeListener> {
        return dialog.getPropertyChangeListeners(propertyName)
    }

    /**
     * Forwards typed property-change notifications to the dialog's listeners; AWT fires them only
     * when old and new values differ.
     */
    fun firePropertyChange(propertyName: String, oldValue: Byte, newValue: Byte) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun firePropertyChange(propertyName: String, oldValue: Char, newValue: Char) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun firePropertyChange(propertyName: String, oldValue: Short, newValue: Short) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun firePropertyChange(propertyName: String, oldValue: Long, newValue: Long) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun firePropertyChange(propertyName: String, oldValue: Float, newValue: Float) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun firePropertyChange(propertyName: String, oldValue: Double, newValue: Double) {
        return dialog.firePropertyChange(propertyName, oldValue, newValue)
    }

    fun getComponentOrientation(): ComponentOrientation {
        return dialog.componentOrientation
    }

    fun setComponentOrientation(o: ComponentOrientation) {
        return dialog.setComponentOrientation(o)
    }

    fun setMixingCutoutShape(shape: Shape) {
        return dialog.setMixingCutoutShape(shape)
    }

    /**
     * Public component-adding overloads that forward to the dialog. Unlike setLocation and
     * setSize, they send nothing to attached windows.
     */
    fun add(name: String, comp: Component): Component {
        return dialog.add(name, comp)
    }

    fun add(comp: Component, index: Int): Component {
        return dialog.add(comp, index)
    }

    fun add(comp: Component, constraints: Any) {
        return dialog.add(comp, constraints)
    }

    fun add(comp: Component, constraints: Any, index: Int) {
        return dialog.add(comp, constraints, index)
    }

    /**
     * Removes the child at that index in the dialog's component order; getComponentCount gives the
     * valid range.
     */
    fun remove(index: Int) {
        return dialog.remove(index)
    }

    fun getMousePosition(allowChildren: Boolean): Point? {
        return dialog.getMousePosition(allowChildren)
    }

    fun list(out: PrintStream, indent: Int) {
        return dialog.list(out, indent)
    }

    fun list(out: PrintWriter, indent: Int) {
        return dialog.list(out, indent)
    }

    fun preferredSize(): Dimension {
        return dialog.preferredSize()
    }

    fun minimumSize(): Dimension {
        return dialog.minimumSize()
    }

    fun getAlignmentX(): Float {
        return dialog.alignmentX
    }

    fun getAlignmentY(): Float {
        return dialog.alignmentY
    }

    fun doLayout() {
        return dialog.doLayout()
    }

    fun layout() {
        return dialog.layout()
    }

    fun validate() {
        return dialog.validate()
    }

    fun invalidate() {
        return dialog.invalidate()
    }

    fun print(g: Graphics) {
        return dialog.print(g)
    }

    fun getComponentAt(x: Int, y: Int): Component {
        return dialog.getComponentAt(x, y)
    }

    fun getComponentAt(p: Point): Component {
        return dialog.getComponentAt(p)
    }

    private fun locate(x: Int, y: Int): Component {
        return dialog.locate(x, y)
    }

    fun deliverEvent(e: Event) {
        return dialog.deliverEvent(e)
    }

    fun setFocusTraversalKeys(id: Int, keystrokes: Set<AWTKeyStroke>) {
        return dialog.setFocusTraversalKeys(id, keystrokes)
    }

    fun areFocusTraversalKeysSet(id: Int): Boolean {
        return dialog.areFocusTraversalKeysSet(id)
    }

    fun isFocusCycleRoot(container: Container): Boolean {
        return dialog.isFocusCycleRoot(container)
    }

    fun applyComponentOrientation(o: ComponentOrientation) {
        return dialog.applyComponentOrientation(o)
    }

    fun getComponentCount(): Int {
        return dialog.componentCount
    }

    fun countComponents(): Int {
        return dialog.countComponents()
    }

    fun getComponent(n: Int): Component {
        return dialog.getComponent(n)
    }

    fun getComponents(): Array<Component> {
        return dialog.components
    }

    fun getInsets(): Insets {
        return dialog.insets
    }

    fun insets(): Insets {
        return dialog.insets()
    }

    /**
     * Changes only the stacking order of the dialog's children, not the window's order relative to
     * attached windows.
     */
    fun setComponentZOrder(comp: Component, index: Int) {
        return dialog.setComponentZOrder(comp, index)
    }

    fun getComponentZOrder(comp: Component): Int {
        return dialog.getComponentZOrder(comp)
    }

    fun removeAll() {
        return dialog.removeAll()
    }

    fun paintComponents(g: Graphics) {
        return dialog.paintComponents(g)
    }

    fun printComponents(g: Graphics) {
        return dialog.printComponents(g)
    }

    fun addContainerListener(l: ContainerListener) {
        return dialog.addContainerListener(l)
    }

    fun removeContainerListener(l: ContainerListener) {
        return dialog.removeContainerListener(l)
    }

    fun getContainerListeners(): Array<ContainerListener> {
        return dialog.containerListeners
    }

    fun findComponentAt(x: Int, y: Int): Component {
        return dialog.findComponentAt(x, y)
    }

    fun findComponentAt(p: Point): Component {
        return dialog.findComponentAt(p)
    }

    fun isAncestorOf(c: Component): Boolean {
        return dialog.isAncestorOf(c)
    }

    fun getFocusTraversalPolicy(): FocusTraversalPolicy {
        return dialog.focusTraversalPolicy
    }

    fun setFocusTraversalPolicy(policy: FocusTraversalPolicy) {
        return dialog.setFocusTraversalPolicy(policy)
    }

    fun isFocusTraversalPolicySet(): Boolean {
        return dialog.isFocusTraversalPolicySet
    }

    /**
     * Like the other focus-cycle calls, this moves AWT focus only and never touches the focused
     * flag.
     */
    fun transferFocusDownCycle() {
        return dialog.transferFocusDownCycle()
    }
}
