/*
 * Reusable Compose pieces for settings screens: fixed-height rows, label and caption text,
 * single-line text inputs, sliders, checkboxes, dropdown combos, a settings popup and a file path
 * field. Row-style controls are built on SettingItemRow, which gives every row the same height and
 * centered children. Text input goes from SettingInputText to SettingTextField, which keeps its
 * own remembered copy of the text, then to the stateless SettingTextView, which draws a
 * BasicTextField with an indicator line. FileField accepts a path typed in, dropped onto it or
 * picked in a file chooser, keeps it in local state and reports each change through onUpdate.
 */
@file:Suppress("DEPRECATION_ERROR")

package top.myrest.myflow.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.onClick
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.UnfoldMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.DragData
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.onExternalDrag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import cn.hutool.core.io.FileUtil
import java.io.File
import java.net.URI
import top.myrest.myflow.AppInfo

/**
 * Path editor whose current text lives in local state; every accepted change, whether typed,
 * dropped or chosen, sets that state first and then calls onUpdate.
 */
@Composable
fun FileField(
    defaultPath: String,
    label: String,
    enableChooser: Boolean = true,
    enableIndicator: Boolean = true,
    onUpdate: (File?) -> Unit
) {
    // remember has no key, so defaultPath only seeds the state on first composition; a later
    // defaultPath from the caller is not picked up.
    var path by remember { mutableStateOf(defaultPath) }
    val fillWidth = Modifier.fillMaxWidth()
    // The drop handler sits on the full-width modifier, so a drop anywhere on the field counts,
    // not only on the text.
    val modWholeAreaDraggable = fillWidth.onExternalDrag(
        onDrop = {
            val dropText = when (val data = it.dragData) {
                is DragData.FilesList -> {
                    // Each dropped file URI becomes an absolute path, and several files are joined
                    // with spaces, so dropping two files gives one string such as "/a/x /b/y".
                    data.readFiles().joinToString(separator = " ") { f -> File(URI(f)).absolutePath }
                }

                is DragData.Text -> {
                    data.readText()
                }

                else -> {
                    ""
                }
            }
            if (dropText.isNotEmpty()) {
                // A drop of an unsupported kind gives an empty string, which the check above
                // skips, leaving path unchanged and onUpdate uncalled.
                path = dropText
                onUpdate(File(dropText))
            }
        }
    )
    // With the chooser enabled, releasing a mouse button over the field opens the chooser; it
    // starts in the parent folder of the current path only when both the file and its parent
    // exist, otherwise initDir is null.
    val modFilePicker = if (enableChooser) modWholeAreaDraggable.onPointerEvent(PointerEventType.Release) {
        // Called when a mouse button is clicked (pressed and released) on top of the element
        val fileChooseDefaultPath = FileUtil.file(path)
            .let { if (it.exists() && it.parentFile?.exists() == true) it.parent else null }
        // The chooser returns a list of files, and only its first entry is used.
        val chooseFilePaths = AppInfo.actionWindow.showFileChooser(initDir = fileChooseDefaultPath)
        // An empty list, as when the chooser is closed without a pick, changes nothing.
        if (chooseFilePaths.isNotEmpty()) {
            path = chooseFilePaths[0].absolutePath
            onUpdate(chooseFilePaths[0])
        }
    } else modWholeAreaDraggable
    // A blank label selects the compact underline-style SettingTextView with the drag hint as
    // placeholder; otherwise a Material TextField with a floating label is used.
    return if (label.isBlank())
        SettingTextView(
            path,
            AppInfo.currLanguageBundle.shared.dragFileHere,
            modFilePicker
        ) {
            path = it
            // A blank entry is reported as null, not as a File with an empty or whitespace path.
            onUpdate(if (it.isBlank()) null else File(it))
        }
    else TextField(path,
        onValueChange = {
            path = it
            onUpdate(if (it.isBlank()) null else File(it))
        },
        readOnly = false,
        modifier = modFilePicker,
        textStyle = TextStyle(
            color = MaterialTheme.colors.onSurface,
            fontSize = MaterialTheme.typography.h5.fontSize,
        ),
        label = {
            Text(
                label,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.3f),
                fontSize = MaterialTheme.typography.h6.fontSize,
            )
        },
        placeholder = {
            Text(AppInfo.currLanguageBundle.shared.dragFileHere)
        },
        singleLine = true,
        colors = if (enableIndicator) TextFieldDefaults.textFieldColors(
            backgroundColor = MaterialTheme.colors.surface,
            cursorColor = MaterialTheme.colors.onSurface,
        ) else TextFieldDefaults.textFieldColors(
            backgroundColor = MaterialTheme.colors.surface,
            cursorColor = MaterialTheme.colors.onSurface,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

/**
 * Default padding is 20dp left and right and 10dp top and bottom; a caller-supplied modifier
 * replaces all of it.
 */
@Composable
fun SettingScrollable(
    modifier: Modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 10.dp),
    settingsContent: @Composable LazyItemScope.() -> Unit
) {
    MySimpleScrollable(modifier, settingsContent)
}

/**
 * The close icon is composed before rowItem, so it appears at the start of the row; clicking the
 * icon calls onClose.
 */
@Composable
fun SettingClosableRow(
    modifier: Modifier = Modifier,
    closeIconSize: Int = 18,
    rowItem: @Composable RowScope.() -> Unit,
    onClose: () -> Unit
) {
    SettingItemRow(modifier) {
        MyHoverable(
            hoveredBackground = MaterialTheme.colors.primaryVariant,
            content = { _ ->
                Icon(
                    Icons.Outlined.Close,
                    "Close",
                    Modifier.size(closeIconSize.dp).onClick(onClick = onClose),
                    tint = MaterialTheme.colors.onSecondary
                )
            }
        )
        rowItem()
    }
}

@Composable
fun SettingHorizontalDivider() {
    // An empty SettingItemRow leaves a blank gap one row high between settings.
    SettingItemRow {}
}

@Composable
fun SettingVerticalDivider() {
    MyVerticalDivider(modifier = Modifier.fillMaxHeight())
}

@Composable
fun SettingConfigText(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colors.onPrimary,
        fontSize = MaterialTheme.typography.h6.fontSize,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * A null width lets the label take its natural width; the 90dp default lines up labels in a
 * column.
 */
@Composable
fun SettingLabelText(text: String, width: Int? = 90) {
    Text(
        text = text,
        color = MaterialTheme.colors.onSecondary,
        modifier = width?.let { Modifier.width(it.dp) } ?: Modifier,
        fontSize = MaterialTheme.typography.h6.fontSize,
    )
}

@Composable
fun SettingCaptionText(text: String, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE) {
    Text(
        text = text,
        color = MaterialTheme.colors.onPrimary.copy(alpha = 0.3f),
        modifier = modifier,
        fontSize = MaterialTheme.typography.subtitle1.fontSize,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}

@Composable
fun SettingItemRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: @Composable RowScope.() -> Unit
) {
    // The fixed 32dp height keeps every settings row the same size whatever its content.
    Row(
        modifier = modifier.height(32.dp),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun SettingInputText(
    label: String,
    labelWidth: Int,
    value: String,
    placeholder: String,
    update: (String) -> Unit,
    trailingContent: (@Composable () -> Unit)? = null
) {
    SettingItemRow {
        SettingLabelText(label, labelWidth)
        SettingTextField(
            value,
            placeholder,
            if (trailingContent != null) Modifier else Modifier.fillMaxWidth(),
            update = update
        )
        trailingContent?.invoke()
    }
}

@Composable
fun SettingTextField(
    value: String,
    placeholder: String,
    modifier: Modifier,
    height: Int = 26,
    fontSize: TextUnit = MaterialTheme.typography.h5.fontSize,
    indicatorSize: Int = 1,
    textColor: Color = MaterialTheme.colors.onPrimary,
    innerHorizontalPadding: Int = 0,
    update: (String) -> Unit
) {
    // Local text is seeded once from value, then updated on each edit before update is called; a
    // new value from the caller after that does not replace it.
    var text by remember { mutableStateOf(value) }
    SettingTextView(text, placeholder, modifier, height, fontSize, indicatorSize, textColor, innerHorizontalPadding) {
        text = it
        update(text)
    }
}

@Composable
fun SettingTextView(
    value: String,
    placeholder: String,
    modifier: Modifier,
    height: Int = 26,
    fontSize: TextUnit = MaterialTheme.typography.h5.fontSize,
    indicatorSize: Int = 1,
    textColor: Color = MaterialTheme.colors.onPrimary,
    innerHorizontalPadding: Int = 0,
    update: (String) -> Unit
) {
    // Remembered so the same interaction source survives recomposition and is reused by the
    // indicator line.
    val interactionSource = remember { MutableInteractionSource() }
    var innerModifier = with(TextFieldDefaults) {
        // indicatorLine draws the underline, with thickness indicatorSize in dp for both focused
        // and unfocused states.
        modifier
            .height(height.dp)
            .indicatorLine(
                enabled = true,
                isError = false,
                interactionSource = interactionSource,
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = MaterialTheme.colors.background,
                    focusedIndicatorColor = MaterialTheme.colors.onPrimary,
                    unfocusedIndicatorColor = MaterialTheme.colors.primaryVariant
                ),
                focusedIndicatorLineThickness = indicatorSize.dp,
                unfocusedIndicatorLineThickness = indicatorSize.dp
            )
    }
    // Padding is added after indicatorLine, so the underline keeps the full width while the text
    // is inset, for example 8 gives 8dp on each side of the text.
    if (innerHorizontalPadding > 0) {
        innerModifier = innerModifier.padding(horizontal = innerHorizontalPadding.dp)
    }
    BasicTextField(
        value = value,
        onValueChange = { update(it) },
        modifier = innerModifier,
        textStyle = TextStyle(
            color = textColor,
            fontSize = fontSize,
        ),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colors.onPrimary),
        decorationBox = { innerTextField ->
            innerTextField()
            if (value.isEmpty() && placeholder.isNotEmpty()) {
                // Shown only when the value is empty and a placeholder is given, drawn over the
                // empty inner field and moved down 4dp.
                Text(
                    text = placeholder,
                    color = MaterialTheme.colors.onSecondary.copy(alpha = 0.3f),
                    modifier = Modifier.padding(top = 4.dp),
                    fontSize = MaterialTheme.typography.subtitle1.fontSize,
                )
            }
        }
    )
}

/**
 * update fires on every move of the thumb, while onValueChangeFinished, when given, fires once the
 * drag ends; preContent sits between the label and the slider.
 */
@Composable
fun SettingSlider(
    label: String,
    value: Float,
    labelWidth: Int = 60,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    onValueChangeFinished: (() -> Unit)? = null,
    preContent: (@Composable () -> Unit)? = null,
    update: (Float) -> Unit
) {
    SettingItemRow {
        SettingLabelText(label, labelWidth)
        preContent?.invoke()
        Slider(
            value = value,
            onValueChange = update,
            valueRange = valueRange,
            onValueChangeFinished = onValueChangeFinished,
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colors.primaryVariant,
                inactiveTickColor = MaterialTheme.colors.primaryVariant
            )
        )
    }
}

@Composable
fun SettingCheckBox(
    label: String,
    checked: Boolean,
    update: (Boolean) -> Unit
) {
    SettingItemRow {
        // Checkbox size is 18dp, with its color, label size and label color taken from the theme.
        MyCheckbox(
            label,
            checked,
            update,
            18.dp,
            MaterialTheme.colors.onPrimary,
            MaterialTheme.typography.h6.fontSize,
            MaterialTheme.colors.onPrimary
        )
    }
}

/**
 * Draws a round settings button only when content is non-null; clicking it sets showSetting, which
 * opens a centered popup.
 */
@Composable
fun FuncPageScope.SettingPopup(pluginId: String, content: SettingsContent?) {
    var showSetting by remember { mutableStateOf(false) }
    if (content != null) {
        MyHoverable(
            modifier = Modifier
                .clip(CircleShape)
                .background(MaterialTheme.colors.background)
                .onClick { showSetting = true },
            hoveredBackground = MaterialTheme.colors.primaryVariant,
            padding = 6.dp,
            content = { _ ->
                Icon(Icons.Outlined.Settings, "Settings", tint = MaterialTheme.colors.onPrimary)
            }
        )
    }
    // Checking content again here is required even though the button only exists when it is
    // non-null, because showSetting can stay true if content later becomes null.
    if (showSetting && content != null) {
        // Dismissing the popup, for example by clicking outside it, resets showSetting, so the
        // next click opens it again.
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { showSetting = false },
            properties = PopupProperties(focusable = true)
        ) {
            // The content is rendered with this FuncPageScope as receiver and gets pluginId, so
            // one SettingsContent can serve several plugins.
            content.settingsContent(this@SettingPopup, pluginId)
        }
    }
}

/**
 * Generic dropdown row: value is the text shown, menus are the choices, valueMapper gives each
 * choice its text and onMenuClick gets the chosen item.
 */
@Composable
fun <T> SettingCombo(
    label: String,
    labelWidth: Int? = 90,
    value: String,
    menus: List<T>,
    valueMapper: (T) -> String,
    onMenuClick: (T) -> Unit,
    modifier: Modifier = Modifier,
    trailingContent: (@Composable () -> Unit)? = null
) {
    SettingItemRow(modifier) {
        // Menu visibility is kept per combo instance inside the row and starts hidden.
        val menuVisible = remember { mutableStateOf(false) }

        // An empty label is skipped entirely, whatever labelWidth is.
        if (label.isNotEmpty()) {
            SettingLabelText(label, labelWidth)
        }

        // A null labelWidth adds a 12dp gap before the value, so the value does not touch a label
        // that has its natural width.
        if (labelWidth == null) Spacer(modifier = Modifier.width(12.dp))
        // Only the value text and arrow are clickable; clicking anywhere on them opens the menu.
        Row(
            modifier = Modifier.onClick(onClick = { menuVisible.value = true }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty value shows the localized "none" text instead of an empty space.
            SettingConfigText(value.ifEmpty { AppInfo.currLanguageBundle.shared.none })

            Icon(
                Icons.Outlined.UnfoldMore,
                "More",
                Modifier.height(14.dp).width(14.dp),
                tint = MaterialTheme.colors.onSecondary
            )

            // The dropdown is composed only while visible; picking an item calls onMenuClick and
            // then hides the menu, and dismissing it just hides it.
            if (menuVisible.value) {
                MyDropdownMenu(
                    menus,
                    valueMapper,
                    onClick = { _, menu ->
                        onMenuClick(menu)
                        menuVisible.value = false
                    },
                    onDismissRequest = { menuVisible.value = false }
                )
            }
        }

        trailingContent?.invoke()
    }
}
