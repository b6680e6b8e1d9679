/*
 * Supplies the placeholder text from the current language bundle, without scheduled refreshing.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo

class ActionPlaceholderDefaultUpdater : ActionPlaceholderUpdater() {

    override val placeholderValue: String
        get() = AppInfo.currLanguageBundle.placeholder.runAnything
}
