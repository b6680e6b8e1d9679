/*
 * Shows a file in an undecorated, always-on-top dialog: text files as an editable field, image
 * files as a centered picture, and any other file with only a title bar. The title bar holds the
 * file path, a save button and one button per extended callback for the file. Building the object
 * opens the window at once and starts a global mouse-press listener, which closes the window when
 * a press lands outside it. The text field and the save button share the edited text through an
 * AtomicReference. Every close goes through closeWindow, which stops the listener, disposes the
 * dialog and brings back the action window.
 */
package top.myrest.myflow.action.extension

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.onClick
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.hutool.core.io.FileUtil
import cn.hutool.core.thread.ThreadUtil
import java.awt.MouseInfo
import java.awt.Point
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.swing.SwingUtilities
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.MyHoverable
import top.myrest.myflow.component.MyMaterialTheme
import top.myrest.myflow.enumeration.NotifyState
import top.myrest.myflow.event.ActionResultShouldExecuteEvent
import top.myrest.myflow.event.BaseEventListener
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.EventExtraDetail
import top.myrest.myflow.event.NativeMousePressedEvent
import top.myrest.myflow.util.AsyncTasks
import top.myrest.myflow.util.FileLogos
import top.myrest.myflow.util.Screens
import top.myrest.myflow.util.toRange

/**
 * Each instance owns one dialog and one listener, so each preview needs its own object. Once
 * closeWindow has disposed the dialog, the object is not reopened.
 */
class PreviewWindow(private val file: File) {
    private val titleBarHeight = 36
    private val extName = FileUtil.extName(file)
    private var dialog: ComposeDialog = ComposeDialog()
    /**
     * If an extension counts as both text and image, the text preview wins, because
     * PreviewerContent checks isText first.
     */
    private val isText = with(FileLogos) { file.isText(extName) }
    private val isImage = FileLogos.img.contains(extName)

    /**
     * The file is read as UTF-8 only once, at construction, and non-text files start empty. Edits
     * replace this value, and the save button writes the current value back.
     */
    private val text: AtomicReference<String> = AtomicReference(
        if (isText) {
            FileUtil.readUtf8String(file)
        } else {
            ""
        }
    )

    /**
     * This runs for every native mouse press anywhere on screen while it is registered. It
     * compares the press point with the dialog's current bounds.
     */
    private val nativeMouseListener = object : BaseEventListener<NativeMousePressedEvent>(NativeMousePressedEvent::class.java) {
        override fun onEvent(detail: EventExtraDetail, event: NativeMousePressedEvent) {
            //检测鼠标事件是否在预览窗口内
            val range = dialog.toRange()
            val point = event.point
            if (range.isInRange(point).not()) {
                closeWindow()
            }
        }
    }

    init {
        dialog.setSize(800, 700)
        // This centers the dialog horizontally on the current screen and places it at the top
        // edge. For example, a 1920-wide screen gives (1920 - 800) / 2 = 560.
        val startX = (Screens.currScreenRange.width - dialog.width) / 2
        val startY = 0
        dialog.setLocation(startX, startY)
        // The content is set before the dialog is made visible, so the first frame already has the
        // preview.
        dialog.setContent {
            PreviewerContent()
        }
        @Suppress("Deprecation")
        with(dialog) {
            isUndecorated = true
            isAlwaysOnTop = true
            background = AppInfo.actionWindow.getBackground()
            isVisible = true
        }
        // Listening starts only after the dialog is visible and placed, so the bounds check uses
        // its final position.
        nativeMouseListener.listen()
        //延迟后在窗口内点击一次, 然后恢复鼠标位置
        AsyncTasks.execute {
            ThreadUtil.sleep(500L)
            val location = MouseInfo.getPointerInfo().location
            val point = Point(startX + 50, startY + 50)
            Screens.clickAndRestore(point, location)
        }
    }


    /**
     * The work is posted to the Swing event thread because callers include the native listener,
     * the Escape key handler and the callback buttons. Opacity drops to zero before hiding, and
     * the listener is removed before dispose so no later press checks a disposed dialog.
     */
    fun closeWindow() {
        SwingUtilities.invokeLater {
            with(dialog) {
                opacity = 0F
                isVisible = false
            }
            nativeMouseListener.unlisten()
            dialog.dispose()
            AppInfo.actionWindow.showWindow()
        }
    }


    @Composable
    private fun PreviewerContent() {
        MyMaterialTheme {
            val modifier = Modifier.fillMaxSize()
                .background(MaterialTheme.colors.background)
                .border(1.dp, MaterialTheme.colors.primaryVariant)
                .focusable()
                .onKeyEvent {
                    if (it.key == Key.Escape) {
                        closeWindow()
                        true
                    } else {
                        false
                    }
                }
            Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                TitleBar()
                Divider(
                    color = MaterialTheme.colors.primaryVariant
                )
                // If the file is neither text nor image, nothing is drawn under the divider.
                if (isText) {
                    TextPreviewer()
                } else if (isImage) {
                    ImagePreviewer()
                }
            }
        }
    }

    @Composable
    private fun ImagePreviewer() {
        // When no painter can be made for the path, the area stays empty and no error is shown.
        val image = Composes.getPainter(file.canonicalPath)
        if (image != null) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = image,
                    contentDescription = "Image"
                )
            }
        }
    }

    @Composable
    private fun TextPreviewer() {
        // The local state starts from the shared text. Each edit updates both the local state and
        // the shared reference, so the save button always writes the latest edit.
        var value by remember { mutableStateOf(text.get()) }
        TextField(
            value = value, onValueChange = {
                value = it
                this.text.set(it)
            }, modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(MaterialTheme.colors.onPrimary, fontSize = MaterialTheme.typography.h5.fontSize),
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = MaterialTheme.colors.background,
                cursorColor = MaterialTheme.colors.onPrimary,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun TitleBar() {
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(titleBarHeight.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The path can be selected, for copying, and takes 60% of the bar's width.
            SelectionContainer {
                Text(
                    text = file.canonicalPath,
                    modifier = Modifier.fillMaxWidth(0.6F)
                        .padding(start = 6.dp),
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = MaterialTheme.typography.h6.fontSize
                )
            }
            val iconModifier = Modifier.height(18.dp).width(18.dp)
            val size = 30.dp
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                //保存
                MyHoverable(
                    modifier = Modifier.height(size)
                        .width(size)
                        .onClick {
                            // Overwrites a text file with the edited text as UTF-8. Any other file
                            // is left as it is.
                            if (isText) {
                                // This overwrites the whole file with the edited text. The success
                                // notice appears only when both the provider and its state are
                                // non-null; otherwise the save happens silently.
                                FileUtil.writeUtf8String(text.get(), file)
                                Composes.actionWindowProvider?.getState()?.showNotify(NotifyState.SUCCESS)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(AppInfo.currLanguageBundle.shared.save, color = MaterialTheme.colors.onSecondary, fontSize = 10.sp)
                }
                // The callbacks are sorted by label so the button order matches the indexes sent
                // in the event. The emitted ActionResult carries this same sorted list, so
                // callbackIdx points to the clicked callback. For example, labels "Open" and
                // "Copy" become Copy at 0 and Open at 1.
                val callbacks = ActionCallbackExtensions.getExtendedCallbacks(file, setOf(PreviewFileCallbackExtension::class.java.name))
                val sortedCallbacks = callbacks
                    .sortedBy { it.meaningfulLabel }
                sortedCallbacks.forEachIndexed { idx, callback ->
                    MyHoverable(
                        tooltip = callback.meaningfulLabel,
                        modifier = Modifier.height(size)
                            .width(size)
                            .onClick {
                                // The event is emitted before the window closes. Execution of the
                                // callback is left to whatever handles
                                // ActionResultShouldExecuteEvent.
                                EventBus.emit(
                                    ActionResultShouldExecuteEvent(
                                        null,
                                        result = ActionResult("", result = file, callbacks = sortedCallbacks),
                                        callbackIdx = idx,
                                        false,
                                        true
                                    )
                                )
                                closeWindow()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        TitleBarItemContent(callback, iconModifier)
                    }
                }
            }
        }
    }
}
