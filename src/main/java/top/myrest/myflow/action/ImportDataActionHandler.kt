/*
 * Lets the user import either the app configuration or a database file through one argument-free
 * action. The callback asks for a file and sends it down one of two paths based only on the file
 * name. A configuration file is parsed as YAML and applied to the live runtime properties, and
 * then a global re-render is requested. Any other file goes to MyDb.importFrom.
 */
package top.myrest.myflow.action

import cn.hutool.core.bean.BeanUtil
import cn.hutool.core.io.FileUtil


import top.myrest.myflow.AppInfo
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldGloballyReRenderEvent
import top.myrest.myflow.util.Jackson

/**
 * 导入应用配置及数据
 *
 */
class ImportDataActionHandler : ActionRequireArgHandler() {

    /**
     * emptyArgMode means the result is offered without waiting for any argument.
     */
    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> = ActionArgMode.emptyArgMode

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val display = listOf(
            AppInfo.currLanguageBundle.shared.`import`.highlight,
            separateByBundledLanguage,
            AppInfo.currLanguageBundle.shared.data.plain
        )
        return listOf(
            ActionResult(
                actionId = "data.import",
                score = 100,
                title = display,
                callbacks = singleCallback(actionWindowBehavior = ActionWindowBehavior.NOTHING) {
                    // 选择导入文件
                    val file = AppInfo.actionWindow.showFileChooser().firstOrNull() ?: return@singleCallback
                    // Only the file name is compared, not its path. For example, a file in any
                    // folder whose name matches the configuration file name takes the config
                    // branch, and everything else is treated as a database.
                    if (file.name == AppInfo.configurationFile.name) {
                        // 配置文件
                        val content = FileUtil.readUtf8String(file)
                        val props = Jackson.yamlMapper.readValue(content, ConfigProps::class.java)
                        // Hutool copies the parsed properties onto the existing runtimeProps
                        // object, so code holding that object sees the new values without the
                        // object being replaced.
                        BeanUtil.copyProperties(props, AppInfo.runtimeProps)
                        // The re-render event is emitted after the copy so the redrawn UI reads
                        // the imported settings.
                        EventBus emit ShouldGloballyReRenderEvent()
                    } else {
                        // 数据库文件
                        MyDb.importFrom(file)
                    }
                }
            )
        )
    }
}
