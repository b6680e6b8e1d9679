/*
 * A contract for a plugin-supplied toolbar composable tied to a pin. Its default argument list is
 * empty, and by default it is not shown in the main window.
 */
package top.myrest.myflow.component

import androidx.compose.runtime.Composable
import com.fasterxml.jackson.annotation.JsonIgnore
import top.myrest.myflow.action.ActionParam

/**
 * 关键字自定义工具栏
 */
interface ActionKeywordToolbar {
    /**
     * 工具栏Composable
     *
     * @param pin 当前关键字固定对象
     * @param toolbar 工具栏Composable快捷方法（Button）
     */
    @get:JsonIgnore
    val toolbar: @Composable (pin: ActionKeywordPin, ActionToolbar) -> Unit

    /**
     * 工具条参数，支持实施执行用户输入参数，相当于动作条参数，
     *
     * 动作条的待选参数候选项、系统执行前事件等功能都可以通过参数来实现
     */
    fun toArgs(): List<ActionParam.Arg> {
        // With this default, the toolbar has no input parameters.
        return emptyList()
    }

    /**
     * 是否支持工具栏在主窗口显示，默认为false
     */
    fun isSupportMainScene(): Boolean {
        // Implementations must override this to appear in the main scene.
        return false
    }
}
