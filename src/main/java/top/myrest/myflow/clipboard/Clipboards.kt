package top.myrest.myflow.clipboard

import java.awt.Image
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ClipboardContentType

object Clipboards {

    private fun getContent(): ClipboardContent {
        val transferable = runCatching { Toolkit.getDefaultToolkit().systemClipboard.getContents(null) }.getOrNull()
            ?: return ClipboardContent(null, ClipboardContentType.UNKNOWN)
        val type = when {
            transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) -> ClipboardContentType.FILE
            transferable.isDataFlavorSupported(DataFlavor.imageFlavor) -> ClipboardContentType.IMAGE
            transferable.isDataFlavorSupported(DataFlavor.stringFlavor) -> ClipboardContentType.TEXT
            else -> return ClipboardContent(null, ClipboardContentType.UNKNOWN)
        }
        val flavor = when (type) {
            ClipboardContentType.FILE -> DataFlavor.javaFileListFlavor
            ClipboardContentType.IMAGE -> DataFlavor.imageFlavor
            else -> DataFlavor.stringFlavor
        }
        return ClipboardContent(runCatching { transferable.getTransferData(flavor) }.getOrNull(), type)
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
