/*
 * Holds everything needed to show a keyword function page: plugin id, logo, height, name and
 * placeholder bundle ids, optional toolbar and composable content.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable

import cn.hutool.core.util.StrUtil

import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.FuncPageScope

data class ActionKeywordFuncPageContentResult(
    var pluginId: String = "",
    val logo: Any,
    val height: Int,
    val nameBundleId: String,
    private val pinName: String,
    val initSelect: Boolean = true,
    val arg: Any? = null,
    val placeholderBundleId: String = "",
    val toolbar: ActionKeywordToolbar? = null,
    val hideActionTextField: Boolean = false,
    val content: @Composable FuncPageScope.() -> Unit,
) {
    /**
     * Appends ".Func" only when it is missing, so "calc" becomes "calc.Func" and "calc.Func" is
     * left unchanged.
     */
    fun getPinName(): String {
        return StrUtil.addSuffixIfNot(pinName, ".Func")
    }
}
