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

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        // "RunFlow" is a literal rather than a bundle entry, so it stays the same in every
        // language.
        val display = listOf(
            getPlain(AppInfo.currLanguageBundle.shared.open),
            getSeparateByBundledLanguage(),
            getPlain("RunFlow"),
            getSeparateByBundledLanguage(),
            getPlain(AppInfo.currLanguageBundle.shared.documentation)
        )
        // The guide URL is both the action and the callback result, and it is opened with
        // OPEN_URL. The window then follows EMPTY_LIST behavior.
        return listOf(
            ActionResult(
                id = "app.help",
                order = 100,
                display = display,
                icon = "logos/guide.png",
                action = AppInfo.guideDocUrl,
                callback = singleCallback(
                    result = AppInfo.guideDocUrl,
                    actionMethod = ActionMethod.OPEN_URL,
                    actionWindowBehavior = ActionWindowBehavior.EMPTY_LIST
                )
            )
        )
    }
}
