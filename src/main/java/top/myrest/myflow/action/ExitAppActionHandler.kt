/*
 * Offers a single keyword result whose callback ends the JVM with status 0. The title is built
 * from localized words in the current language bundle.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionWindowBehavior

/**
 * 退出应用
 *
 */
class ExitAppActionHandler : ActionKeywordHandler {

    /**
     * The action takes no arguments and always returns exactly one result with a fixed score of
     * 100.
     */
    override fun queryAction(param: ActionParam): List<ActionResult> {
        val display = listOf(
            AppInfo.currLanguageBundle.shared.exit.highlight,
            separateByBundledLanguage,
            AppInfo.currLanguageBundle.shared.app.plain
        )
        return listOf(
            ActionResult(
                actionId = "app.exit",
                score = 100,
                title = display,
                callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.NOTHING) {
                    // NOTHING is chosen as the window behavior because the process is meant to end
                    // here.
                    System.exit(0)
                    // This line is reached only if System.exit returns. Throwing ends the callback
                    // abruptly instead of letting it complete as if it had succeeded.
                    throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
                }
            )
        )
    }
}
