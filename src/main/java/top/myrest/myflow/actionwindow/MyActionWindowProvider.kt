/*
 * Keeps the action window's state in Compose snapshot maps keyed by pin id, so each tab has its
 * own text, result list and selected index. The active pin decides which set WindowContent reads.
 * Text edits in InputRow reach query only through EventBus, and query writes results through
 * updateActionResultList, which resets the selection. Enter, a double click or an
 * ActionResultShouldExecuteEvent all end in execute, whose window behaviour can hide the window,
 * clear the list or run the query again. Pins are restored from runtimeProps in init, and
 * pinActionKeyword keeps that list in step.
 */
package top.myrest.myflow.actionwindow

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.onClick
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowScope
import cn.hutool.core.swing.DesktopUtil
import cn.hutool.core.swing.clipboard.ClipboardUtil
import java.awt.Point
import java.io.File
import java.net.URL
import kotlinx.coroutines.delay
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionFocusedKeywordHandler
import top.myrest.myflow.action.ActionKeywordResultWrapper
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.Actions
import top.myrest.myflow.action.PluginActionKeywordHandler
import top.myrest.myflow.action.highlight
import top.myrest.myflow.action.singleCallback
import top.myrest.myflow.applySettings
import top.myrest.myflow.component.ActionFuncPageResult
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.ActionToolbar
import top.myrest.myflow.component.ActionWindowProvider
import top.myrest.myflow.component.ActionWindowState
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.MyHoverable
import top.myrest.myflow.component.MyMaterialTheme
import top.myrest.myflow.component.MyVerticalListViewer
import top.myrest.myflow.component.MyWindow
import top.myrest.myflow.component.ResultActionExecutor
import top.myrest.myflow.component.ResultFloatingMenu
import top.myrest.myflow.component.ResultTitleViewer
import top.myrest.myflow.component.SettingPopup
import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionKeywordScene
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.ActionWindowHideWay
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.enumeration.NotifyState
import top.myrest.myflow.event.ActionKeywordUnpinEvent
import top.myrest.myflow.event.ActionPinKeywordChangedEvent
import top.myrest.myflow.event.ActionResultShouldExecuteEvent
import top.myrest.myflow.event.ActionTextChangedEvent
import top.myrest.myflow.event.ActionWindowShowEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldGloballyReRenderEvent
import top.myrest.myflow.event.ShouldOpenFileChooserDialogEvent
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.plugin.Plugins.runWithLoader
import top.myrest.myflow.util.Commands
import top.myrest.myflow.util.Platforms

/**
 * The action window's content: pinned keywords and func pages as tabs, the input of the active pin
 * and its ranked results. Typing emits [ActionTextChangedEvent], which queries the handlers of the
 * typed keyword and of "*", or the pin's focused session.
 */
class MyActionWindowProvider : ActionWindowProvider {

    private val log = LoggerFactory.getLogger(MyActionWindowProvider::class.java)

    /**
     * Always starts with the main pin, which pinActionKeyword never removes; the tabs show these
     * pins first, then the func page pins.
     */
    private val pins = mutableStateListOf(Composes.mainPin)
    /**
     * Keyed by pin id. When the active pin has an entry here, the page's content replaces the
     * result list.
     */
    private val funcPages = mutableStateMapOf<String, ActionFuncPageResult>()
    /**
     * Decides which tab's text and results are shown, and which pin execute uses when an event
     * carries none.
     */
    private var activePin by mutableStateOf(Composes.mainPin)
    private val texts = mutableStateMapOf<String, TextFieldValue>()
    private val results = mutableStateMapOf<String, List<ActionResult>>()
    /**
     * A missing entry means index 0.
     */
    private val selectedIndexes = mutableStateMapOf<String, Int>()
    /**
     * Sets the colour of the 2 dp bar under the input; it falls back to DEFAULT 1.5 seconds after
     * a change.
     */
    private var notifyState by mutableStateOf(NotifyState.DEFAULT)
    /**
     * Used as the key around the whole content, so incrementing it throws away the composition and
     * rebuilds it.
     */
    private var renderCount by mutableStateOf(0)
    /**
     * Bumped on each ActionWindowShowEvent; InputRow's focus effect is keyed on it, so focus
     * returns to the input every time the window shows.
     */
    private var showCount by mutableStateOf(0)
    /**
     * Window position of the text field, updated on every layout; it stays (0, 0) until the first
     * layout.
     */
    private var textFieldOffset = Point(0, 0)
    /**
     * Layout height of the text field; it is INPUT_HEIGHT until the first layout.
     */
    private var textFieldHeight = INPUT_HEIGHT
    /**
     * An empty scope, used only as the receiver of SettingPopup.
     */
    private val funcPageScope = object : FuncPageScope {}

    /**
     * pinned is the live state and keptPinned the one that restorePinState returns to; both are
     * volatile, so a write on one thread is seen by others.
     */
    private val windowState = object : ActionWindowState {
        @Volatile
        private var pinned = false

        @Volatile
        private var keptPinned = false

        // Only a call with keep true moves the kept state. Example: with kept true,
        // pinWindow(false, false) unpins, and restorePinState pins again.
        override fun pinWindow(pin: Boolean, keep: Boolean) {
            pinned = pin
            if (keep) keptPinned = pin
        }

        override fun restorePinState() {
            pinned = keptPinned
        }

        override fun isPinned(): Boolean = pinned

        // Besides the call to Platforms.playNotify, the new state recolours the bar, and the
        // notify effect in WindowContent later resets it.
        override fun showNotify(state: NotifyState) {
            notifyState = state
            Platforms.playNotify(state)
        }
    }

    init {
        // Each configured pin id, in order, becomes a tab built from the first plugin that has an
        // action with a matching pin id; ids with no match are skipped. That action must have at
        // least one user keyword, because the first one becomes the pin's keyword; a blank logo is
        // passed as null.
        AppInfo.runtimeProps.pinActions.forEach { pinId ->
            Plugins.listPluginInfo(true).firstNotNullOfOrNull { info ->
                info.specification.actions.firstOrNull { it.getPinId(info.specification.id) == pinId }?.let {
                    ActionKeywordPin(
                        info.specification.id, it.pinName, it.getUserKeywords().first(), it.nameBundleId,
                        ActionKeywordScene.PINNED_KEYWORD, it.handler, logo = it.logo.ifBlank { null },
                        placeholderBundleId = it.placeholderBundleId,
                    )
                }
            }?.let { pins.add(it) }
        }
        // Every text change posted for a pin runs query with that pin and text.
        EventBus.addListener(ActionTextChangedEvent::class.java) { _, e -> query(e.pin, e.action) }
        EventBus.addListener(ActionResultShouldExecuteEvent::class.java) { _, e -> execute(e) }
        // An empty selection does nothing. A path with whitespace is wrapped in double quotes and
        // appended to the trimmed text after one space. Example: text "open " and file /tmp/a b
        // give: open "/tmp/a b".
        EventBus.addListener(ShouldOpenFileChooserDialogEvent::class.java) { _, e ->
            val file = AppInfo.actionWindow.showFileChooser().firstOrNull() ?: return@addListener
            val path = file.absolutePath.let { if (it.any(Char::isWhitespace)) "\"$it\"" else it }
            val text = getText(e.pin).trimEnd()
            setAction(e.pin, if (text.isEmpty()) path else "$text $path", true)
        }
        // Settings are applied again before the rebuild, so the new composition reads the new
        // language and theme.
        EventBus.addSimpleListener(ShouldGloballyReRenderEvent::class.java) {
            applySettings()
            renderCount++
        }
        EventBus.addSimpleListener(ActionWindowShowEvent::class.java) { showCount++ }
    }

    override val actionWindowContent: @Composable (DialogWindowScope.(favIcon: Painter) -> Unit) = { favIcon ->
        key(renderCount) {
            MyMaterialTheme {
                WindowContent(favIcon)
            }
        }
    }

    @Composable
    private fun WindowContent(favIcon: Painter) {
        val pin = activePin
        val funcPage = funcPages[pin.pinId]
        val list = getActionResults(pin)
        val showTabs = pins.size + funcPages.size > 1
        // The list area takes the func page's height; else the full MAX_LIST_HEIGHT when any
        // result has a negative content height; else the sum of the row heights, capped at
        // MAX_LIST_HEIGHT. Example: three default rows with tabs shown give 62 + 30 + 168 = 260;
        // ten rows are capped at 448.
        val listHeight = if (funcPage != null) funcPage.height
        else if (list.any { (it.contentHeight ?: 0) < 0 }) MAX_LIST_HEIGHT
        else list.sumOf { rowHeight(it) }.coerceAtMost(MAX_LIST_HEIGHT)
        val height = getWindowInitHeight() + (if (showTabs) TAB_HEIGHT else 0) + listHeight
        // The window is resized only when the computed height changes.
        LaunchedEffect(height) { AppInfo.actionWindow.setHeight(height) }
        // A new state restarts the timer, but setting the same state again does not. So two
        // successes within 1.5 seconds reset the bar 1.5 seconds after the first one.
        LaunchedEffect(notifyState) {
            delay(1500)
            notifyState = NotifyState.DEFAULT
        }
        Column(Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
            if (showTabs) PinTabs()
            // The input is hidden only for a func page that asks for that.
            if (funcPage == null || !funcPage.hideActionTextField) InputRow(pin, favIcon)
            val notifyColor = when (notifyState) {
                NotifyState.SUCCESS -> AppInfo.successColor
                NotifyState.FAILURE -> AppInfo.warningColor
                NotifyState.DEFAULT -> MaterialTheme.colors.primaryVariant
            }
            // This 2 dp bar is the extra 2 counted in getWindowInitHeight.
            Spacer(Modifier.fillMaxWidth().height(2.dp).background(notifyColor))
            if (funcPage != null) funcPage.content() else ResultList(pin, list)
        }
    }

    @Composable
    private fun PinTabs() {
        Row(Modifier.fillMaxWidth().height(TAB_HEIGHT.dp).background(MaterialTheme.colors.secondary), verticalAlignment = Alignment.CenterVertically) {
            // A click goes through pinActionKeyword, so it activates the tab, or removes it when
            // the pin's own flag is false.
            getPinnedKeywords(false).forEach { pin ->
                val active = pin == activePin
                Row(
                    Modifier.padding(horizontal = 2.dp)
                        .background(if (active) MaterialTheme.colors.secondaryVariant else MaterialTheme.colors.secondary)
                        .onClick { pinActionKeyword(pin) }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Composes.getPainter(pin.resolveLogo())?.let { Image(it, "Logo", Modifier.size(16.dp)) }
                    Spacer(Modifier.width(4.dp))
                    Text(
                        LanguageBundle.getBy(pin.pluginId, pin.nameBundleId),
                        color = if (active) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSecondary,
                        fontSize = MaterialTheme.typography.subtitle1.fontSize,
                    )
                }
            }
        }
    }

    @Composable
    private fun InputRow(pin: ActionKeywordPin, favIcon: Painter) {
        val value = texts[pin.pinId] ?: TextFieldValue()
        val focusRequester = remember { FocusRequester() }
        // Read again from the bundle whenever the pin changes.
        var placeholder by remember(pin) { mutableStateOf(LanguageBundle.getBy(pin.pluginId, pin.placeholderBundleId)) }
        // Only the main pin polls the placeholder updater. It polls once per second while
        // isScheduleUpdater is true, otherwise only once; switching pins cancels the loop.
        if (pin.scene.isMain()) LaunchedEffect(pin) {
            val updater = ActionPlaceholderUpdater.currentUpdater ?: return@LaunchedEffect
            do {
                updater.updatePlaceholder { placeholder = it }
                delay(1000)
            } while (updater.isScheduleUpdater)
        }
        // Focus is requested when the pin changes or the window shows again; any exception from
        // requestFocus is ignored.
        LaunchedEffect(pin, showCount) { runCatching { focusRequester.requestFocus() } }
        Row(Modifier.fillMaxWidth().height(INPUT_HEIGHT.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(Composes.getPainter(pin.resolveLogo()) ?: favIcon, "Logo", Modifier.size(28.dp))
            // While the pin is in a focused session, the session's label is shown as a chip before
            // the input.
            Actions.getFocusedData(pin.pinId)?.let {
                Text(
                    it.session.getLabel(),
                    Modifier.padding(start = 8.dp).background(MaterialTheme.colors.secondary).padding(4.dp),
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = MaterialTheme.typography.subtitle1.fontSize,
                    maxLines = 1,
                )
            }
            // Moving the caret or the selection updates the stored value but emits nothing; only a
            // change of the text starts a query.
            TextField(
                value = value,
                onValueChange = {
                    val changed = it.text != value.text
                    texts[pin.pinId] = it
                    if (changed) Composes.emitActionTextChangedEvent(pin, it.text)
                },
                modifier = Modifier.weight(1f)
                    .focusRequester(focusRequester)
                    .onGloballyPositioned {
                        // Read back through getActionTextFieldLocationOffset and
                        // getActionTextFieldHeight.
                        textFieldOffset = Point(it.positionInWindow().x.toInt(), it.positionInWindow().y.toInt())
                        textFieldHeight = it.size.height
                    }
                    .onPreviewKeyEvent { onKey(pin, it.key, it.type) },
                textStyle = TextStyle(MaterialTheme.colors.onPrimary, fontSize = MaterialTheme.typography.h4.fontSize),
                placeholder = { Text(placeholder, color = MaterialTheme.colors.onSurface, maxLines = 1) },
                singleLine = true,
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.Transparent,
                    cursorColor = MaterialTheme.colors.onPrimary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
            )
            // Shows the settings popup of the first typed handler that offers settings content; on
            // the main pin, the handlers come from the first word of the current text.
            typedHandlers(pin, Commands.parse(value.text).firstOrNull()).firstNotNullOfOrNull { h -> h.handler.getCustomizeSettingContent()?.let { h.pluginId to it } }
                ?.let { (pluginId, content) -> funcPageScope.SettingPopup(pluginId, content) }
            // The main pin shows every main toolbar that supports the main scene; any other pin
            // shows only its own toolbar, if it has one.
            val toolbars = if (pin.scene.isMain()) AppInfo.getMainToolbars().get().filter { it.isSupportMainScene() } else listOfNotNull(pin.toolbar)
            val toolbar = ActionToolbar(
                20.dp,
                { content -> MyHoverable(padding = 4.dp) { content(this) } },
                { tip, content -> MyHoverable(tooltip = tip, padding = 4.dp) { content(this) } },
            )
            toolbars.forEach { it.toolbar(pin, toolbar) }
        }
    }

    @Composable
    private fun ResultList(pin: ActionKeywordPin, list: List<ActionResult>) {
        val selectedIdx = selectedIndexes[pin.pinId] ?: 0
        // The scroll position is saved per pin id, so each tab keeps its own list position when
        // the user switches.
        val state = Composes.rememberSaveable(pin.pinId, LazyListState.Saver) { LazyListState() }
        // Scrolls to the selection when the selection or the list changes; an index outside the
        // list, as with an empty list, is skipped.
        LaunchedEffect(selectedIdx, list) { if (selectedIdx in list.indices) state.scrollToItem(selectedIdx) }
        Box(Modifier.fillMaxSize()) {
            MyVerticalListViewer(pin.pinId, list, state = state) { idx, result ->
                val selected = idx == selectedIdx
                // Each row rewrites its result's selected flag on every composition.
                result.selected = selected
                Box(
                    Modifier.fillMaxWidth()
                        .let { m -> rowHeight(result).takeIf { (result.contentHeight ?: 0) >= 0 }?.let { m.height(it.dp) } ?: m }
                        .background(if (selected) MaterialTheme.colors.secondaryVariant else MaterialTheme.colors.background)
                        .onClick(onDoubleClick = ResultActionExecutor(pin, result, 0, false)) { selectedIndexes[pin.pinId] = idx }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // Custom content receives the selected flag; without it, the title viewer
                    // draws the result.
                    result.content?.invoke(selected) ?: ResultTitleViewer(result)
                    if (selected) ResultFloatingMenu(pin, Modifier.align(Alignment.CenterEnd), result, 20.dp)
                }
            }
        }
    }

    /**
     * Handles the arrow keys and Enter before the text field sees them. Returning true consumes
     * the key, and false lets it through. Only key-down events are handled.
     */
    private fun onKey(pin: ActionKeywordPin, key: Key, type: KeyEventType): Boolean {
        if (type != KeyEventType.KeyDown) return false
        val list = getActionResults(pin)
        val idx = selectedIndexes[pin.pinId] ?: 0
        when (key) {
            // Clamped to the last index, or to 0 for an empty list. Example: with three results,
            // index 2 stays at 2.
            Key.DirectionDown -> selectedIndexes[pin.pinId] = (idx + 1).coerceAtMost(list.lastIndex.coerceAtLeast(0))
            Key.DirectionUp -> selectedIndexes[pin.pinId] = (idx - 1).coerceAtLeast(0)
            // Runs the selected result's first callback; with no results, the key is still
            // consumed and nothing runs.
            Key.Enter, Key.NumPadEnter -> list.getOrNull(idx)?.let { ResultActionExecutor(pin, it, 0, false).invoke() }
            else -> return false
        }
        return true
    }

    /**
     * Wrapped results are unwrapped before the extension lookup and before execution, so callbacks
     * get the inner value.
     */
    private fun unwrap(value: Any?): Any? = if (value is ActionKeywordResultWrapper<*>) value.result else value

    /**
     * A null, zero or negative content height falls back to ROW_HEIGHT.
     */
    private fun rowHeight(result: ActionResult): Int = result.contentHeight?.takeIf { it > 0 } ?: ROW_HEIGHT

    private fun getText(pin: ActionKeywordPin): String = texts[pin.pinId]?.text ?: ""

    /**
     * The handlers of the typed keyword: the pin's own handler for a pinned keyword, else those
     * registered for the first word.
     */
    private fun typedHandlers(pin: ActionKeywordPin, firstWord: String?): List<PluginActionKeywordHandler> = when {
        pin.scene.isPinnedKeyword() -> listOfNotNull(Plugins.getActionHandler(pin.actionHandlerName))
        pin.scene.isMain() -> firstWord?.let { Actions.getHandlers(it) } ?: emptyList()
        else -> emptyList()
    }

    private fun toArg(token: String): ActionParam.Arg {
        if (File(token).exists()) return ActionParam.Arg(File(token), ActionArgType.FILE)
        val url = runCatching { URL(token) }.getOrNull()?.takeIf { it.host.isNotEmpty() }
        return if (url != null) ActionParam.Arg(url, ActionArgType.URL) else ActionParam.Arg(token, ActionArgType.STRING)
    }

    /**
     * Parses the text into [ActionParam]s, queries the handlers (or the pin's focused session) and
     * shows the results best score first, unless the text changed meanwhile.
     */
    private fun query(pin: ActionKeywordPin, action: String) {
        val focused = Actions.getFocusedData(pin.pinId)
        val list = if (focused != null) {
            // Typing the exit key, with surrounding spaces ignored, closes the focused session,
            // clears the text and empties the list at once, without the staleness check below.
            if (action.trim() == AppInfo.runtimeProps.exitActionFocusModeKey) {
                Actions.closeFocusedData(pin.pinId)
                setAction(pin, "")
                return updateActionResultList(pin, emptyList())
            } else {
                focused.session.queryAction(action)
            }
        } else if (pin.scene.isFuncPage() || pin.scene.isMain() && action.isBlank()) {
            // Func page pins, and blank text on the main pin, query nothing.
            emptyList()
        } else {
            val tokens = Commands.parse(action)
            // On the main pin, the first token is the keyword and the rest are args; a pinned
            // keyword uses its own keyword and treats every token as an arg. The "*" handlers
            // always get every token.
            val keyword = if (pin.scene.isMain()) tokens.first() else pin.keyword
            val allArgs = tokens.map(::toArg)
            val param = ActionParam(pin.scene, action, keyword, if (pin.scene.isMain()) allArgs.drop(1) else allArgs)
            val anyParam = ActionParam(pin.scene, action, AppConsts.ANY_KEYWORD, allArgs)
            // Only the main pin also asks the "*" handlers; their results are merged with the
            // keyword handlers' results before sorting.
            typedHandlers(pin, tokens.firstOrNull()).flatMap { queryHandler(it, param) } +
                    (if (pin.scene.isMain()) Actions.getHandlers(AppConsts.ANY_KEYWORD).flatMap { queryHandler(it, anyParam) } else emptyList())
        }
        // Results are dropped if the text changed during the query, so a slow answer for "a"
        // cannot replace the list for "ab". The rest are sorted best score first and capped at
        // emptyParam.sizeLimit. Extension callbacks are appended after the result's own, so index
        // 0 stays the result's own first callback when it has one.
        if (getText(pin) == action) {
            updateActionResultList(pin, list.sortedByDescending { it.score }.take(ActionParam.emptyParam.sizeLimit).map { result ->
                val extended = ActionCallbackExtensions.getExtendedCallbacks(unwrap(result.result))
                if (extended.isEmpty()) result else result.copy(callbacks = result.callbacks + extended)
            })
        }
    }

    private fun queryHandler(handler: PluginActionKeywordHandler, param: ActionParam): List<ActionResult> = try {
        // Runs inside the plugin's class loader; a null result from runWithLoader becomes an empty
        // list.
        val list = Plugins.getInfo(handler.pluginId).runWithLoader {
            // A focused handler with no args is not queried. It gets one entry whose callback
            // enters focus mode through triggerOnHotEvent with ACTION_BOX; the entry's title falls
            // back to the keyword when no name bundle id is known.
            if (handler.handler is ActionFocusedKeywordHandler && param.args.isEmpty()) {
                val props = Plugins.getKeywordProps(handler.handler.javaClass.name)
                listOf(
                    ActionResult(
                        "focus.${param.keyword}", score = 100, logo = props?.logo,
                        title = listOf(LanguageBundle.getBy(handler.pluginId, props?.nameBundleId ?: param.keyword).highlight),
                        callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.NOTHING, showNotify = false) {
                            handler.handler.triggerOnHotEvent(HotEventType.ACTION_BOX)
                        },
                    )
                )
            } else {
                handler.handler.queryAction(param)
            }
        } ?: emptyList()
        // Results that left pluginId empty get the handler's plugin id.
        list.onEach { if (it.pluginId.isEmpty()) it.pluginId = handler.pluginId }
    } catch (e: Exception) {
        // A failing handler is logged and adds nothing, so the results of the other handlers still
        // show.
        log.error("query action failed: {}", handler.handler.javaClass.name, e)
        emptyList()
    }

    /**
     * Runs the chosen callback: its method, its callback, then the window behaviour and the notify.
     */
    private fun execute(event: ActionResultShouldExecuteEvent) {
        // A callback index outside the list does nothing.
        val callback = event.result.callbacks.getOrNull(event.callbackIdx) ?: return
        // The callback's own result, when set, replaces the result's value.
        val value = unwrap(callback.result ?: event.result.result)
        val pin = event.pin ?: activePin
        // Runs in order: the built-in copy or open, then the callback, then the result's
        // executedCallback. Any exception stops the rest, skips the window behaviour and shows
        // FAILURE, unless notifies are ignored.
        try {
            when (callback.actionMethod) {
                ActionMethod.COPY_RESULT -> ClipboardUtil.setStr(value.toString())
                ActionMethod.OPEN_URL -> DesktopUtil.browse(value.toString())
                else -> {}
            }
            callback.actionCallback?.invoke(value)
            event.result.executedCallback?.invoke(value)
        } catch (e: Exception) {
            log.error("execute action failed: {}", event.result, e)
            if (!event.ignoreNotify) windowState.showNotify(NotifyState.FAILURE)
            return
        }
        if (!event.ignoreWindowBehavior) {
            // HIDE_IF_POSSIBLE hides only an unpinned window; REFRESH_LIST emits the current text
            // again, so query runs once more.
            when (callback.actionWindowBehavior) {
                ActionWindowBehavior.FORCE_HIDE -> AppInfo.actionWindow.hideWindow(ActionWindowHideWay.ACTION_EXECUTION)
                ActionWindowBehavior.HIDE_IF_POSSIBLE -> if (!windowState.isPinned()) AppInfo.actionWindow.hideWindow(ActionWindowHideWay.ACTION_EXECUTION)
                ActionWindowBehavior.EMPTY_LIST -> updateActionResultList(pin, emptyList())
                ActionWindowBehavior.REFRESH_LIST -> Composes.emitActionTextChangedEvent(pin, getText(pin))
                ActionWindowBehavior.NOTHING -> {}
            }
        }
        // Success is shown only when the callback asks for it and the event does not suppress it.
        if (!event.ignoreNotify && callback.showNotify) windowState.showNotify(NotifyState.SUCCESS)
    }

    override fun updateActionResultList(pin: ActionKeywordPin, list: List<ActionResult>) {
        results[pin.pinId] = list
        // A new list always starts with its first row selected.
        selectedIndexes[pin.pinId] = 0
    }

    override fun getActionResults(pin: ActionKeywordPin): List<ActionResult> = results[pin.pinId] ?: emptyList()

    override fun getActionTextFieldLocationOffset(): Point = textFieldOffset

    override fun getActionTextFieldHeight(): Int = textFieldHeight

    /**
     * Gives 62: the input row's 60 plus the 2 dp notify bar.
     */
    override fun getWindowInitHeight(): Int = INPUT_HEIGHT + 2

    override fun getState(): ActionWindowState = windowState

    /**
     * The argument is not used; the active pin is returned in every case.
     */
    override fun getActiveKeywordPin(onlyActionWindow: Boolean): ActionKeywordPin = activePin

    override fun setAction(pin: ActionKeywordPin, action: String) {
        // Puts the caret at the end. Setting the value this way does not go through onValueChange,
        // so this call alone runs no query.
        texts[pin.pinId] = TextFieldValue(action, TextRange(action.length))
    }

    override fun getAction(): String = getText(activePin)

    override fun pinActionFuncPage(result: ActionFuncPageResult) {
        // A page already stored under the same pin id is replaced, and the new one becomes active.
        funcPages[result.pin.pinId] = result
        activePin = result.pin
        EventBus.emit(ActionPinKeywordChangedEvent(result.pin))
    }

    /**
     * A pin whose pin flag is false is unpinned, except the main pin; any other pin is added when
     * new, kept in the config, and made active.
     */
    override fun pinActionKeyword(pin: ActionKeywordPin) {
        // Unpinning drops the pin's tab, func page cache, results, text, focused session and
        // config entry, and falls back to the main pin if this pin was active. An unpin request
        // for the main pin is ignored.
        if (!pin.pin) {
            if (pin == Composes.mainPin) return
            pins.remove(pin)
            funcPages.remove(pin.pinId)?.removeCache()
            results.remove(pin.pinId)
            texts.remove(pin.pinId)
            Actions.closeFocusedData(pin.pinId)
            AppInfo.runtimeProps.pinActions -= pin.pinId
            if (activePin == pin) activePin = Composes.mainPin
            EventBus.emit(ActionKeywordUnpinEvent(pin))
            return
        }
        // A pin is added only when neither a tab nor a func page holds it; only pinned-keyword
        // pins are saved to runtimeProps, once each.
        if (pin !in pins && !funcPages.containsKey(pin.pinId)) {
            pins.add(pin)
            if (pin.scene.isPinnedKeyword() && pin.pinId !in AppInfo.runtimeProps.pinActions) AppInfo.runtimeProps.pinActions += pin.pinId
        }
        activePin = pin
        EventBus.emit(ActionPinKeywordChangedEvent(pin))
    }

    override fun pinOrOpenExist(pin: ActionKeywordPin): ActionKeywordPin {
        // Returns the stored equal pin when one exists, so the existing tab and its state are
        // reused.
        val exist = pins.firstOrNull { it == pin } ?: pin
        pinActionKeyword(exist)
        return exist
    }

    override fun pinOrOpenExist(result: ActionFuncPageResult): ActionFuncPageResult {
        // A page already stored for the pin id takes precedence over the new result.
        val exist = funcPages[result.pin.pinId] ?: result
        pinActionFuncPage(exist)
        return exist
    }

    /**
     * Tab order: keyword pins first, then func page pins; the flag is not used.
     */
    override fun getPinnedKeywords(onlyActionWindow: Boolean): List<ActionKeywordPin> = pins.toList() + funcPages.values.map { it.pin }

    override fun hasFocus(): Boolean = AppInfo.actionWindow.isFocused()

    /**
     * Every pin id maps to the single action window.
     */
    override fun getWindow(pinId: String): MyWindow = AppInfo.actionWindow

    private companion object {
        const val INPUT_HEIGHT = 60
        const val TAB_HEIGHT = 30
        const val ROW_HEIGHT = 56
        /**
         * 448, the height of eight default rows.
         */
        const val MAX_LIST_HEIGHT = ROW_HEIGHT * 8
    }
}
