/*
 * Helpers for removing files. moveToTrash tries the AWT desktop trash first and then JNA's
 * platform trash. removeFile deletes depth-first, and clearAppTempFile uses it to empty the app
 * temp directory and then recreate it.
 */
package top.myrest.myflow.util

import cn.hutool.core.io.FileUtil
import cn.hutool.core.swing.DesktopUtil
import top.myrest.myflow.AppInfo
import java.awt.Desktop
import java.io.File

object FileUtils {

    internal val desktop = DesktopUtil.getDsktop()

    /**
     * Lazy, so the platform is asked about trash support once, on the first trash call.
     */
    private val supportMoveToTrash by lazy {
        desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)
    }

    fun existsFile(any: Any?): Boolean {
        return any is File && any.exists()
    }

    fun moveToTrash(file: File) {
        var trashed = false
        if (supportMoveToTrash) {
            trashed = desktop.moveToTrash(file)
        }
        // JNA is used when the desktop action is unsupported or returned false.
        if (trashed) return
        com.sun.jna.platform.FileUtils.getInstance().moveToTrash(file)
    }

    fun clearAppTempFile(ignoreFilter: ((File) -> Boolean)? = null) {
        removeFile(AppInfo.tempDir.toFile(), ignoreFilter)
        // Recreated because removeFile deletes the directory itself unless the filter kept it.
        FileUtil.mkdir(AppInfo.tempDir)
    }

    fun removeFile(file: File, ignoreFilter: ((File) -> Boolean)? = null) {
        if (!file.exists()) return
        // A filtered directory keeps its whole subtree, so its parent directories stay non-empty
        // and are not deleted.
        if (ignoreFilter != null && ignoreFilter(file)) return
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                removeFile(it, ignoreFilter)
            }
        }
        try {
            file.delete()
        } catch (e: Exception) {
        }
    }
}
