/*
 * Runs QLExpress script text in a focused session that has a current directory kept between
 * sessions. On construction it restores the directory stored under workDirStoreKey in the runtime
 * params if that path exists, and otherwise keeps the user home; exitFocusMode writes the
 * directory back. queryAction lists file suggestions for the input and, when the input is not
 * blank, puts an execute entry first whose callback passes the text to execScript through
 * AsyncTasks. execScript treats the first token as a script file when one exists, passes the other
 * tokens as arguments, and shows the evaluation result as lines.
 */
package top.myrest.myflow.action

import cn.hutool.core.io.FileUtil
import com.ql.util.express.DefaultContext
import java.io.File
import java.nio.file.Paths
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.util.AsyncTasks
import top.myrest.myflow.util.Commands
import top.myrest.myflow.util.toFile

/**
 * QLExpress 脚本的执行会话
 */
class QeFocusedSession(pin: ActionKeywordPin) : ActionFocusedSession(pin) {
    /**
     * 持久化用于存储上次进入的目录的key
     */
    private val workDirStoreKey = "top.myrest.myflow.builtin.Qlexpress"

    /**
     * 当前目录
     */
    private var currDir: File = FileUtil.getUserHomeDir()

    init {
        AppInfo.runtimeProps.paramMap[workDirStoreKey]?.let {
            val file = FileUtil.file(it.toString())
            // A stored path that no longer exists is ignored, so the session starts in the user
            // home.
            if (file?.exists() == true) {
                currDir = file
            }
        }
    }

    override fun queryAction(action: String): List<ActionResult> {
        val (offset, results) = getSuggestFiles(action)
        val actionResults = results.map {
            it.mapFile(offset)
        }.toMutableList()

        if (action.isNotBlank()) {
            actionResults.add(
                0, ActionResult(
                    actionId = "",
                    logo = "logos/sine.png",
                    title = listOf(action.plain),
                    subtitle = AppInfo.currLanguageBundle.shared.execute
                        .plus(AppInfo.currLanguageBundle.wordSep)
                        .plus(AppInfo.currLanguageBundle.shared.script),
                    result = action,
                    callbacks = singleCallback(
                        actionWindowBehavior = ActionWindowBehavior.NOTHING,
                    ) { s ->
                        Composes.actionWindowProvider?.setAction(pin, "", false)
                        AsyncTasks.execute {
                            execScript(s as String)
                        }
                    }
                )
            )
        }

        return actionResults
    }

    override fun getLabel(): String {
        return currDir.canonicalPath
    }

    override fun exitFocusMode() {
        AppInfo.runtimeProps.paramMap[workDirStoreKey] = currDir.canonicalPath
    }

    override fun getWorkDir(): File {
        return currDir
    }

    override fun setWordDir(workDir: File) {
        this.currDir = workDir
    }

    /**
     * 脚本执行
     */
    private fun execScript(script: String) {
        val context = DefaultContext<String, Any>()

        // 读取脚本内容，传递参数
        val content = try {
            val cmds = Commands.parse(script).toMutableList()
            val shortName = cmds.removeFirst()
            // A relative first token resolves against currDir, so "run.ql a b" reads
            // currDir/run.ql.
            val file = if (FileUtil.isAbsolutePath(shortName)) {
                shortName.toFile()
            } else {
                Paths.get(currDir.canonicalPath, shortName).toFile()
            }
            // Only an existing file gets args and arg0..argN in the context; for "run.ql a b" that
            // is args=[a, b], arg0=a, arg1=b. Otherwise the whole input, first token included, is
            // evaluated as an expression.
            if (file.exists()) {
                context["args"] = cmds
                cmds.forEachIndexed { index, str ->
                    context["arg$index"] = str
                }
                FileUtil.readUtf8String(file)
            } else {
                script
            }
        } catch (_: Exception) {
            script
        }

        val result = QeActionHandler.execute(content, context)
        // A null result yields no lines.
        val lines = result?.toString()?.split('\n') ?: emptyList()
        updateLineResults(lines)
    }
}
