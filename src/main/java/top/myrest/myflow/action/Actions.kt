/*
 * Keeps a process-wide registry of keyword action handlers and of focus-mode sessions per pin.
 * register validates a keyword, skips handlers disabled in the runtime props, and files the
 * handler under the lowercased keyword. Keywords whose first char is not a letter or digit are
 * also recorded as special. Lookups lowercase the keyword too, so matching ignores case. Focus
 * sessions are stored by pin id when a focused handler enters focus mode; closeFocusedData, called
 * directly or by handler class name, removes them, restores placeholder counts and exits the
 * session.
 */
package top.myrest.myflow.action

import io.ktor.util.collections.ConcurrentSet
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.util.javaClassName

object Actions {
    private val log: Logger = LoggerFactory.getLogger(Actions::class.java)

    /**
     * Keys are lowercased keywords; one set may hold handlers from several plugins for the same
     * keyword.
     */
    val actionHandlers = ConcurrentHashMap<String, MutableSet<PluginActionKeywordHandler>>()
    /**
     * Keyed by pin id, so each pin holds at most one focused session and a later setFocusedData
     * replaces the entry.
     */
    private val actionFocusedSessions = ConcurrentHashMap<String, ActionFocusedData>()

    fun getFocusedData(pinId: String?): ActionFocusedData? {
        return if (pinId.isNullOrBlank()) null else actionFocusedSessions[pinId]
    }

    fun closeFocusedData(pinId: String?) {
        // A null pin id is looked up as the empty key. Placeholder counts are restored even when
        // nothing was removed, but the session exits only if an entry existed.
        val data = actionFocusedSessions.remove(pinId ?: "")
        ActionPlaceholderUpdater.restoreCounts()
        data?.session?.exitFocusMode()
    }

    fun closeFocusedSession(handlerName: String) {
        // Filtering into a list first means entries are removed after the scan, not while
        // iterating the live map view.
        actionFocusedSessions.values.filter {
            it.handlerName == handlerName
        }.forEach {
            closeFocusedData(it.session.pin.pinId)
        }
    }

    fun setFocusedData(pin: ActionKeywordPin, pluginId: String, keyword: String, handler: ActionFocusedKeywordHandler) {
        actionFocusedSessions[pin.pinId] = ActionFocusedData(pluginId, keyword, handler.javaClassName, handler.enterFocusMode(pin))
        Composes.actionWindowProvider?.setAction(pin, "", true)
    }

    /**
     * 注册ActionKeyword, 同一个keyword可以注册多个handler
     */
    fun register(keyword: String, handler: ActionKeywordHandler, pluginId: String = AppInfo.BUILTIN_PLUGIN_ID) {
        if (!isKeywordValid(keyword)) {
            log.error("invalid keyword, can not register: {}", keyword)
            return
        }
        val handlerName: String = handler.javaClassName
        if (AppInfo.runtimeProps.disabledActionHandlers.contains(handlerName)) {
            log.info("action handler disabled: {}", handlerName)
            return
        }
        // Special keywords keep their original case, unlike the lowercased map key.
        if (isSpecialKeyword(keyword)) {
            specialKeywords.add(keyword)
        }
        actionHandlers.computeIfAbsent(keyword.lowercase()) { mutableSetOf() }
            .add(PluginActionKeywordHandler(pluginId, handler))
        log.info("action handler registered: {} {}", keyword, handlerName)
    }

    fun remove(keyword: String, handler: ActionKeywordHandler) {
        specialKeywords.remove(keyword)
        actionHandlers[keyword.lowercase()]?.remove(PluginActionKeywordHandler("", handler))
        log.info("action handler removed: {} {}", keyword, handler.javaClassName)
    }

    fun getKeywords(): List<String> = actionHandlers.keys.toList()

    fun getSpecialKeywords(): Set<String> {
        return specialKeywords
    }

    fun getHandlers(keyword: String): List<PluginActionKeywordHandler> {
        if (!isKeywordValid(keyword)) {
            return emptyList()
        }
        // Returns a copy, so callers can iterate while handlers are registered or removed.
        return actionHandlers[keyword.lowercase()]?.toList() ?: emptyList()
    }

    fun allHandlers(): List<PluginActionKeywordHandler> = actionHandlers.values.flatten()

    private val specialKeywords: MutableSet<String> = ConcurrentSet()

    /**
     * Calls first(), so the keyword must be non-empty; register checks validity before this. E.g.
     * "#" is special, "calc" is not.
     */
    fun isSpecialKeyword(keyword: String): Boolean = !keyword.first().isLetterOrDigit()

    fun isKeywordValid(keyword: String): Boolean {
        // Valid means 1 to 32 chars with no whitespace; ANY_KEYWORD is accepted before the
        // whitespace check.
        if (keyword.isEmpty() || keyword.length > 32) {
            return false
        }
        if (keyword == AppConsts.ANY_KEYWORD) {
            return true
        }

        for (char in keyword) {
            if (char.isWhitespace()) {
                return false
            }
        }
        return true
    }
}
