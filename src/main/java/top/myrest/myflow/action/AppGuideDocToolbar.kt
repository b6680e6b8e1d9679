/*
 * Supplies the documentation toolbar from BaseActions to keyword pins and reports that it also
 * supports the main scene.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.ActionToolbar

internal class AppGuideDocToolbar : ActionKeywordToolbar {
    override val toolbar: @Composable (ActionKeywordPin, ActionToolbar) -> Unit = BaseActions.AppDocToolbar

    override fun isSupportMainScene(): Boolean = true
}
