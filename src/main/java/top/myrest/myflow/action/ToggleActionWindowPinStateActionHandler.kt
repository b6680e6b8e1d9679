/*
 * Toggles the action window's pin through one code path. A hot event calls triggerOnHotEvent
 * directly, and the callback of the single query result calls the same method.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.HotEventType

/**
 * Pins or unpins the action window: a pinned window stays when the user clicks outside it.
 */
class ToggleActionWindowPinStateActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.emptyArgMode

    override val isSupportHotEventTrigger: Boolean = true

    /**
     * keep is true, so the kept pin state changes too and restorePinState does not undo the
     * toggle; with no provider, nothing happens.
     */
    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        Composes.actionWindowProvider?.getState()?.let { it.pinWindow(!it.isPinned(), true) }
    }

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        // A missing provider counts as unpinned, so the title then offers to pin.
        val pinned = Composes.actionWindowProvider?.getState()?.isPinned() == true
        // The window behaviour is NOTHING, so the window stays open after toggling and the user
        // sees the new state.
        return listOf(
            ActionResult(
                "actionwindow.pin.toggle",
                score = 100,
                logo = "logos/pin.png",
                title = listOf(
                    (if (pinned) AppInfo.currLanguageBundle.shared.unpin else AppInfo.currLanguageBundle.shared.pin).highlight,
                    separateByBundledLanguage,
                    AppInfo.currLanguageBundle.actionWindow.plain
                ),
                callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.NOTHING) { triggerOnHotEvent(HotEventType.HOTKEY) }
            )
        )
    }
}
