/*
 * An immutable description of a keyword pinned to the action window, identified by pluginId and
 * pinName. The copy helpers build variants of it: unpin and unselect keep the identity, while
 * newPin gives a new one.
 */
package top.myrest.myflow.component

import com.fasterxml.jackson.annotation.JsonIgnore
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.enumeration.ActionKeywordScene

/**
 * 动作关键字固定到动作窗口
 */
data class ActionKeywordPin(
    val pluginId: String,
    private val pinName: String,
    val keyword: String,
    val nameBundleId: String,
    val scene: ActionKeywordScene,
    val actionHandlerName: String?,
    val pin: Boolean = true,
    val initSelect: Boolean = true,
    @get:JsonIgnore val logo: Any? = null,
    val toolbar: ActionKeywordToolbar? = null,
    /**
     * 搜索输入框显示placeholder
     */
    val placeholderBundleId: String = "",
) {
    /**
     * Identity key built as "pluginId.pinName", so pluginId "a" with pinName "b" gives "a.b".
     */
    val pinId: String
        get() = "$pluginId.$pinName"

    /**
     * Hashing uses pinId alone, to stay consistent with equals.
     */
    override fun hashCode(): Int = pinId.hashCode()
    /**
     * Only pinId is compared, so pins that differ in keyword, scene or flags still count as equal
     * in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ActionKeywordPin
        return pinId == other.pinId
    }

    /**
     * 从动作窗口取消固定
     */
    fun unpin(): ActionKeywordPin {
        // The result has the same pinId, so it still equals the original.
        return copy(pin = false)
    }

    /**
     * 不启动后自动选中
     */
    fun unselect(): ActionKeywordPin {
        return copy(initSelect = false)
    }

    /**
     * Returns an empty list when no toolbar is set.
     */
    fun toolbarArgs(): List<ActionParam.Arg> {
        return toolbar?.toArgs() ?: emptyList()
    }

    fun resolveLogo(): Any? {
        // Only the first element of the returned pair is used.
        return Composes.resolveLogo(pluginId, actionHandlerName, logo).first
    }

    /**
     * 基于当前功能页的基础新建一个功能固定对象
     *
     * @param suffix 修改固定对象标题
     */
    fun newPin(suffix: String): ActionKeywordPin {
        // Appending suffix "2" to "a.b" gives pinId "a.b2", which is no longer equal to this pin.
        return copy(pinName = pinName + suffix)
    }

    override fun toString(): String {
        // Leaves out keyword, handler name, logo and toolbar.
        return "ActionKeywordPin(pluginId='$pluginId', pinId='$pinName', " +
                "nameBundleId='$nameBundleId', scene=$scene, pin=$pin, " +
                "initSelect=$initSelect, placeholderBundleId='$placeholderBundleId')"
    }
}
