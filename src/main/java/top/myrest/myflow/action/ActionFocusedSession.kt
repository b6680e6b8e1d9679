/*
 * Defines the shared base for a session that runs while a keyword pin holds focus: subclasses
 * supply exiting, querying and the label, and the base adds file-path suggestions and a plain-text
 * result view. getSuggestFiles resolves the typed argument against the optional work directory and
 * returns a prefix length together with candidate files. mapFile turns each candidate into an
 * ActionResult, stripping that prefix length from its path. The result's callback either enters a
 * directory through setWordDir and clears the action text, or writes the suggested path into it.
 * Unless getWorkDir is overridden, suggestions always come back empty.
 */
package top.myrest.myflow.action

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cn.hutool.core.io.FileUtil

import java.io.File
import java.nio.file.Paths

import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.util.FileLogos
import top.myrest.myflow.util.toFile

/**
 * 行为焦点时的对话
 */
abstract class ActionFocusedSession(val pin: ActionKeywordPin) {

    /**
     * 退出行为焦点模式
     */
    abstract fun exitFocusMode()

    /**
     * 查询行为列表
     */
    abstract fun queryAction(action: String): List<ActionResult>

    /**
     * 行为的描述
     */
    abstract fun getLabel(): String


    /**
     * 文件查询，需要指定工作目录
     */
    protected open fun getWorkDir(): File? {
        // With the default null, getSuggestFiles returns 0 and an empty list.
        return null
    }

    /**
     * 子类可以覆写这个指定工作目录
     */
    protected open fun setWordDir(workDir: File) {

    }

    /**
     * 获取文件提示
     */
    protected open fun getSuggestFiles(arg: String): Pair<Int, List<File>> {
        // A missing or nonexistent work directory falls through to the final 0 and empty list.
        return getWorkDir().takeIf {
            it != null && it.exists()
        }?.let { workDir ->
            // The work directory's path with one trailing separator, also for a root such as "/".
            val workDirPrefix = workDir.canonicalPath.removeSuffix(File.separator) + File.separator
            // This is the number of leading characters mapFile strips. For example, work dir
            // /home/u gives the prefix "/home/u/" of length 8, so /home/u/a.txt is shown as
            // "a.txt".
            var removeLength = workDirPrefix.length
            if (arg.isBlank()) {
                // A blank argument lists the work directory's direct children, and a null listing
                // becomes an empty list.
                return removeLength to (workDir.listFiles()?.toList() ?: emptyList())
            }

            // An argument that cannot form a path makes toFile or Paths.get throw, which yields
            // offset 0 and no files.
            val suggestFile = try {
                if (FileUtil.isAbsolutePath(arg)) {
                    arg.toFile()
                } else {
                    Paths.get(workDir.canonicalPath, arg).toFile()
                }
            } catch (e: Exception) {
                return 0 to emptyList()
            }

            // Canonicalising resolves "." and "..", so the prefix check compares normalised paths.
            val filePath = suggestFile.canonicalPath

            // A path outside the work directory, for example via ".." or an absolute argument, or
            // the work directory itself, keeps its full path, so the offset becomes 0.
            if (!filePath.startsWith(workDirPrefix)) {
                removeLength = 0
            }

            val suggestFileList = mutableListOf<File>()
            // An existing path suggests itself, followed by its children when it is a directory.
            if (suggestFile.exists()) {
                suggestFileList.add(suggestFile)
                if (suggestFile.isDirectory) {
                    suggestFileList.addAll(suggestFile.listFiles()?.toList() ?: emptyList())
                }
            } else if (suggestFile.parentFile != null && suggestFile.parentFile.exists()) {
                // For a partly typed name, the parent's entries are kept when their path starts
                // with the typed path, ignoring case; "/home/u/do" matches both "/home/u/docs" and
                // "/home/u/Downloads".
                suggestFileList.addAll(suggestFile.parentFile.listWithFilter(filePath))
            }

            return removeLength to suggestFileList
        } ?: (0 to emptyList())
    }

    private fun File.listWithFilter(path: String): List<File> {
        return listFiles()?.filter {
            it.canonicalPath.startsWith(path, true)
        } ?: emptyList()
    }

    protected open fun File.mapFile(offset: Int): ActionResult {
        // With offset 0 the full canonical path is shown, and no "./" is added.
        val suggestFilePath = canonicalPath.substring(offset)
        // For example, "a.txt" with a positive offset becomes "./a.txt".
        val suggest = if (offset > 0) ("./" + suggestFilePath) else suggestFilePath
        return ActionResult(
            actionId = canonicalPath,
            logo = FileLogos.getLogo(this),
            title = listOf(suggestFilePath.plain),
            result = this.asSuggestionResult(suggest),
            callbacks = singleCallback(
                actionWindowBehavior = ActionWindowBehavior.NOTHING,
            ) {
                // For a directory, the base setWordDir does nothing unless a subclass overrides
                // it; the action text is then cleared.
                if (it is File) {
                    if (it.isDirectory) {
                        setWordDir(it)
                        Composes.actionWindowProvider?.setAction(
                            pin = pin,
                            action = "",
                            sendEvent = true,
                        )
                    } else {
                        // For a file, the suggested path becomes the action text.
                        Composes.actionWindowProvider?.setAction(
                            pin = pin,
                            action = suggest,
                            sendEvent = true,
                        )
                    }
                }
            },
        )
    }

    /**
     * @param lines 行内容
     */
    protected open fun updateLineResults(lines: List<String>) {
        // Replaces the pin's result list with a single custom result showing the lines joined by
        // newlines, each tab widened to four spaces.
        Composes.actionWindowProvider?.updateActionResultList(
            pin, listOf(
                customContentResult(
                    "",
                    content = {
                        Text(
                            text = lines.joinToString("\n") { it.replace("\t", "    ") },
                            modifier = Modifier.fillMaxWidth().padding(10.dp),
                            color = MaterialTheme.colors.onPrimary,
                            fontSize = MaterialTheme.typography.h5.fontSize,
                            textAlign = TextAlign.Left,
                            lineHeight = MaterialTheme.typography.h5.fontSize,
                            overflow = TextOverflow.Visible,
                        )
                    },
                    contentHeight = -1,
                )
            )
        )
    }
}
