package top.myrest.myflow.component

import androidx.compose.runtime.Composable

/**
 * 功能页返回接口
 */
interface ActionFuncPageResult {
    /**
     * 插件ID
     */
    val pluginId: String

    /**
     * 标题
     */
    val pinName: String

    /**
     * 名称资源ID
     */
    val nameBundleId: String

    /**
     * logo
     */
    val logo: Any

    /**
     * 高度
     */
    val height: Int

    /**
     * 搜索输入框显示placeholder
     */
    val placeholderBundleId: String

    /**
     * 是否初始化选中
     */
    val initSelect: Boolean

    /**
     * 固定动作关键字
     */
    val pin: ActionKeywordPin

    /**
     * 自定义标题工具条Composable，传null不显示
     */
    val toolbar: ActionKeywordToolbar?

    /**
     * 是否隐藏搜索框
     */
    val hideActionTextField: Boolean

    /**
     * 功能页窗口显示内容
     */
    val content: @Composable () -> Unit

    /**
     * 基于当前功能页的基础新建一个功能页，由于功能页内容会缓存，复制新建功能页时必须重新缓存，避免多个功能页共用一个对象
     *
     * @param suffix 修改功能页标题
     */
    fun newFuncPage(suffix: String): ActionFuncPageResult

    /**
     * 从缓存中清除功能页
     */
    fun removeCache()
}
