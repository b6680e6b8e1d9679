/*
 * Returns a single argument-free result that opens the guide document URL. The title is made of
 * localized words and a fixed name, joined by the bundle's separator. The callback uses the
 * OPEN_URL method and asks the action window to show an empty list afterwards.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.ActionWindowBehavior

/**
 * 打开使用帮助
 *
 */
class OpenHelpActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> = ActionArgMode.emptyArgMode

    /**
     * Param is not used, so the same result is returned for every query.
     */
    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val display = listOf(
            AppInfo.currLanguageBundle.shared.open.plain,
            separateByBundledLanguage,
            "RunFlow".plain,
            separateByBundledLanguage,
            AppInfo.currLanguageBundle.shared.documentation.plain
        )
        // guideDocUrl is set both as the visible result and as the callback's result, so what is
        // shown and what is opened are the same URL.
        return listOf(
            ActionResult(
                actionId = "app.help",
                score = 100,
                title = display,
                logo = "logos/guide.png",
                result = AppInfo.guideDocUrl,
                callbacks = singleCallback(
                    result = AppInfo.guideDocUrl,
                    actionMethod = ActionMethod.OPEN_URL,
                    actionWindowBehavior = ActionWindowBehavior.EMPTY_LIST
                )
            )
        )
    }
}
