/*
 * Opens the file chooser dialog either from a hot event or from a keyword result, and both routes
 * share one implementation. triggerOnHotEvent emits a ShouldOpenFileChooserDialogEvent for the
 * currently active keyword pin. The keyword callback simply calls triggerOnHotEvent.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldOpenFileChooserDialogEvent

/**
 * 快速选择文件
 *
 */
class OpenFileChooserActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> = ActionArgMode.emptyArgMode

    /**
     * Setting this to true marks the handler as supporting hot event triggers, which routes to
     * triggerOnHotEvent.
     */
    override val isSupportHotEventTrigger: Boolean = true

    /**
     * The hotEventType parameter is not read, so every trigger type produces the same event.
     */
    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        // If actionWindowProvider is null, or it returns no active pin, the dialog event falls
        // back to Composes.mainPin.
        EventBus emit ShouldOpenFileChooserDialogEvent(
            Composes.actionWindowProvider?.getActiveKeywordPin(false) ?: Composes.mainPin
        )
    }

    /**
     * Returns one fixed result with score 100. Both words in the title use highlight styling.
     */
    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val display = listOf(
            AppInfo.currLanguageBundle.shared.choose.highlight,
            separateByBundledLanguage,
            AppInfo.currLanguageBundle.shared.file.highlight
        )
        // The callback passes HOTKEY only to satisfy the signature, since triggerOnHotEvent
        // ignores the value.
        return listOf(
            ActionResult(
                actionId = "chooser.file",
                score = 100,
                title = display,
                logo = "logos/choose_file.png",
                callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.NOTHING) { triggerOnHotEvent(HotEventType.HOTKEY) } // 相同的实现
            )
        )
    }
}
