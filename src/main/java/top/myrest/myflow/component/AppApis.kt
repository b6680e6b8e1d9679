package top.myrest.myflow.component

import top.myrest.myflow.action.ActionKeywordFuncPageContentResult

/**
 * 应用接口
 */
interface AppApis {
    /**
     * 将功能页内容转换为功能页结果
     *
     * @param pluginId 关键字固定对象插件ID
     * @param result 功能页内容
     * @return 功能页结果
     */
    fun convertFuncPage(pluginId: String, result: ActionKeywordFuncPageContentResult): ActionFuncPageResult
}
