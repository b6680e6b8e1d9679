/*
 * Adds a preview action to file results. isSupport filters a result, and getExtendedCallbacks then
 * supplies the one callback that opens the preview.
 */
package top.myrest.myflow.action.extension

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Preview
import cn.hutool.core.io.FileUtil
import java.io.File
import javax.swing.SwingUtilities
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionResultCallback
import top.myrest.myflow.action.ActionResultCallbackExtension
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.util.FileLogos
import top.myrest.myflow.util.FileLogos.isText

/**
 * Offers a preview callback for text and image files, opening a [PreviewWindow].
 */
class PreviewFileCallbackExtension : ActionResultCallbackExtension {

    override fun isSupport(result: Any): Boolean {
        // Only an existing regular file qualifies; directories and missing paths are rejected.
        if (result !is File || !result.isFile) return false
        // The extension is lowercased before the image check, and isText gets the same lowercased
        // value.
        val extName = FileUtil.extName(result).lowercase()
        return extName in FileLogos.img || result.isText(extName)
    }

    /**
     * The window is created on the Swing event thread. The cast expects the File passed in here,
     * which the provider's execute prefers over the outer result. FORCE_HIDE hides the action
     * window even when it is pinned.
     */
    override fun getExtendedCallbacks(result: Any): List<ActionResultCallback> = listOf(
        ActionResultCallback(
            icon = Icons.Outlined.Preview,
            label = AppInfo.currLanguageBundle.shared.preview,
            result = result,
            actionCallback = { SwingUtilities.invokeLater { PreviewWindow(it as File) } },
            actionWindowBehavior = ActionWindowBehavior.FORCE_HIDE,
            showNotify = false,
        )
    )
}
