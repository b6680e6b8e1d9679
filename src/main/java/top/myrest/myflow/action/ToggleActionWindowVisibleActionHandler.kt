/*
 * Toggles the action window from a hot event. A visible window is hidden only when the main
 * keyword pin is active; otherwise the main pin is pinned again and the window stays open. A
 * hidden window is first switched to the main pin with an empty action and only then shown. In the
 * result list the handler offers one entry whose callback force-hides the window.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.ActionWindowHideWay
import top.myrest.myflow.enumeration.HotEventType

class ToggleActionWindowVisibleActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.emptyArgMode

    override val isSupportHotEventTrigger: Boolean = true

    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        if (AppInfo.actionWindow.isVisible()) {
            // hide only while the main keyword is active, otherwise switch back to it
            if (Composes.actionWindowProvider?.getActiveKeywordPin(true)?.scene?.isMain() == true) {
                AppInfo.actionWindow.hideWindow(ActionWindowHideWay.HOT_EVENT)
            } else {
                Composes.actionWindowProvider?.pinActionKeyword(Composes.mainPin)
            }
        } else {
            // The main pin is pinned and its action set to an empty string before the window is
            // shown, so the window opens on the main keyword with no earlier query.
            Composes.actionWindowProvider?.pinActionKeyword(Composes.mainPin)
            Composes.actionWindowProvider?.setAction(Composes.mainPin, "")
            AppInfo.actionWindow.showWindow()
        }
    }

    /**
     * The typed param is ignored. The single entry always scores 100, and its title highlights the
     * hide word before the action window label.
     */
    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        return listOf(
            ActionResult(
                "actionwindow.visible.toggle",
                score = 100,
                logo = "logos/window_visible.png",
                title = listOf(
                    AppInfo.currLanguageBundle.shared.hide.highlight,
                    separateByBundledLanguage,
                    AppInfo.currLanguageBundle.actionWindow.plain
                ),
                callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.FORCE_HIDE)
            )
        )
    }
}
