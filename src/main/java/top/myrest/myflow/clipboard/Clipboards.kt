/*
 * Reads the system clipboard afresh on each call and turns what it holds into action arguments.
 * The content's runtime class must match the flavor's type before it is wrapped. Any clipboard
 * failure ends as UNKNOWN or null content, and so as an empty list.
 */
package top.myrest.myflow.clipboard

import java.awt.Image
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ClipboardContentType

object Clipboards {

    /**
     * Order is priority: a copied file list wins over an image, and an image wins over text.
     */
    private val flavorTypes = listOf(
        DataFlavor.javaFileListFlavor to ClipboardContentType.FILE,
        DataFlavor.imageFlavor to ClipboardContentType.IMAGE,
        DataFlavor.stringFlavor to ClipboardContentType.TEXT,
    )

    private fun getContent(): ClipboardContent {
        // Clipboard access can throw, and the failure becomes a null transferable here.
        val transferable = runCatching { Toolkit.getDefaultToolkit().systemClipboard.getContents(null) }.getOrNull()
        val (flavor, type) = flavorTypes.firstOrNull { transferable?.isDataFlavorSupported(it.first) == true }
            ?: return ClipboardContent(null, ClipboardContentType.UNKNOWN)
        // If fetching the data fails, the type is kept with null content, which toActionArgs turns
        // into an empty list.
        return ClipboardContent(runCatching { transferable?.getTransferData(flavor) }.getOrNull(), type)
    }

    /**
     * The system clipboard as action args: one per file, the image, or the text; empty when the
     * clipboard holds nothing usable.
     */
    fun toActionArgs(): List<ActionParam.Arg> {
        val (content, type) = getContent()
        return when {
            content is List<*> && type.isFile() -> content.filterIsInstance<File>().map { ActionParam.Arg(it, ActionArgType.FILE) }
            content is Image && type.isImage() -> listOf(ActionParam.Arg(content, ActionArgType.IMAGE))
            content is String && type.isText() && content.isNotEmpty() -> listOf(ActionParam.Arg(content, ActionArgType.STRING))
            else -> emptyList()
        }
    }
}
