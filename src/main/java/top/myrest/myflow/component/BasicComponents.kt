/*
 * Shared Compose building blocks for the desktop UI: a theme wrapper fed by AppInfo, a
 * hover-dimmed text link, a dropdown menu, a checkbox, a hover box with an optional tooltip, a
 * vertical divider and scrollable list helpers. MySimpleScrollable and MyVerticalListViewer both
 * pair a LazyColumn with MyVerticalScrollbar. That scrollbar must be called inside a BoxScope,
 * because it aligns itself to the end edge of the enclosing Box. Hover effects here all work the
 * same way: pointer Enter and Exit events flip remembered state, and the recomposition that
 * follows applies a new color or background. MyVerticalListViewer passes pinId as the key when it
 * remembers its scroll state and scrollbar flag through Composes.
 */
package top.myrest.myflow.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.onClick
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextFieldScrollState
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import cn.hutool.core.swing.DesktopUtil
import kotlin.math.max
import top.myrest.myflow.AppInfo

/**
 * Wraps content in MaterialTheme, so the MaterialTheme.colors and typography defaults used by the
 * other composables here resolve to the AppInfo values.
 */
@Composable
fun MyMaterialTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = AppInfo.themeColors,
        typography = AppInfo.typography,
        content = content,
    )
}

@Composable
fun MyTextLink(
    text: String,
    link: String? = null,
    color: Color = MaterialTheme.colors.onPrimary,
    fontSize: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = TextDecoration.Underline,
    fontWeight: FontWeight? = null,
    onClick: (() -> Unit)? = null,
) {

    // Holds the displayed color: Enter sets it to the given color at 0.7 alpha, and Exit restores
    // the given color unchanged.
    var myColor : Color by remember { mutableStateOf(color) }

    Text(
        text = text,
        modifier = Modifier.onPointerEvent(
            eventType = PointerEventType.Enter,
            onEvent = {
                myColor = color.copy(alpha = 0.7f)
            },
        ).onPointerEvent(
            eventType = PointerEventType.Exit,
            onEvent = {
                myColor = color
            },
        ).onClick {
            // A supplied onClick replaces link opening. The link is browsed only when onClick is
            // null and link is non-null and not blank, so a blank link with no onClick makes a
            // click do nothing.
            if (onClick == null){
                link?.let {
                    if (it.isNotBlank()) DesktopUtil.browse(it)
                }
            }
            // The safe call means that when onClick is null, only the browse path above runs.
            onClick?.invoke()
        },
        color = myColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textDecoration = textDecoration,
    )
}

@Composable
fun MySimpleScrollable(
    modifier: Modifier = Modifier.fillMaxSize(),
    content: @Composable LazyItemScope.() -> Unit
) {
    // The Box provides the BoxScope that MyVerticalScrollbar needs to overlay the list at its end
    // edge.
    Box {
        val state = rememberLazyListState()
        // Content sits in a single lazy item, so the whole block scrolls as one unit while its
        // LazyListState still drives the scrollbar adapter.
        LazyColumn(
            modifier = modifier,
            state = state,
        ) {
            item {
                content()
            }
        }
        MyVerticalScrollbar(state)
    }
}

@Composable
fun MyVerticalDivider(
    color: Color = MaterialTheme.colors.primaryVariant,
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp
) {
    // Only the width is fixed to thickness, so the vertical extent has to come from the modifier
    // the caller passes in.
    Divider(
        modifier = modifier.width(thickness),
        color = color,
    )
}

@Composable
fun <T> MyDropdownMenu(
    list : List<T>,
    textMapper : (T) -> String = {
        it.toString()
    },
    onDismissRequest: () -> Unit,
    selectIdx : Int = 0,
    background: Color = MaterialTheme.colors.secondary,
    selectedColor: Color = MaterialTheme.colors.secondaryVariant,
    onClick: (index : Int, item : T) -> Unit,
){
    // An empty list draws no menu at all, so onDismissRequest cannot fire in that case.
    if (list.isEmpty()) return
    // expanded is fixed at true. The caller shows or hides the menu by whether it calls this
    // composable, and closes it from onDismissRequest.
    DropdownMenu(
        expanded = true,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(background),
        properties = PopupProperties(
            focusable = true,
        )
    ){
        // The highlight starts at selectIdx clamped to at least 0, so an index past the last item
        // highlights no row until the pointer enters one. remember has no key, so a later
        // selectIdx does not move the highlight while the menu stays composed.
        val selectedIndex = remember { mutableStateOf(max(0, selectIdx)) }
        list.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .height(26.dp)
                    .let {
                        // The background is applied before padding, so the highlight covers the
                        // full 26 dp row including the 6 dp side insets.
                        if (index == selectedIndex.value) return@let it.background(selectedColor)
                        else return@let it
                    }
                    .onPointerEvent(
                        eventType = PointerEventType.Enter,
                        onEvent = {
                            selectedIndex.value = index
                        }
                    )
                    .onClick {
                        // A click reports the index and item but does not close the menu; closing
                        // is left to the caller.
                        onClick(index, item)
                    }
                    .padding(
                        start = 6.dp,
                        end = 6.dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // maxLines = 1 keeps each label inside the fixed 26 dp row height.
                Text(
                    text = textMapper(item),
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = MaterialTheme.typography.subtitle1.fontSize,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun MyCheckbox(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    size: Dp = 16.dp,
    color: Color = MaterialTheme.colors.onSecondary,
    labelSize: TextUnit = 12.sp,
    labelColor: Color = MaterialTheme.colors.onSecondary,
    reverse: Boolean = false,
) {
    // The whole row, label included, is the click target, and it reports the negation of checked.
    // Nothing is stored here, so the caller must pass the new value back in as checked.
    Row(
        modifier = Modifier.onClick {
            onCheckedChange(!checked)
        },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val icon =
            if (checked)
                Icons.Outlined.CheckBox
            else
                Icons.Outlined.CheckBoxOutlineBlank

        // reverse only swaps the order: label, 2 dp gap, icon instead of icon, 2 dp gap, label.
        if (reverse) {
            Text(
                text = label,
                color = labelColor,
                fontSize = labelSize,
            )
            Spacer(Modifier.width(2.dp))
            Icon(
                imageVector = icon,
                contentDescription = "Drag",
                modifier = Modifier.height(size).width(size),
                tint = color,
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = "Drag",
                modifier = Modifier.height(size).width(size),
                tint = color,
            )
            Spacer(Modifier.width(2.dp))
            Text(
                text = label,
                color = labelColor,
                fontSize = labelSize,
            )
        }
    }
}

@Composable
fun MyHoverable(
    tooltip : String? = null,
    modifier: Modifier = Modifier,
    hoveredBackground: Color = MaterialTheme.colors.surface,
    contentAlignment: Alignment = Alignment.TopStart,
    padding: Dp = 0.dp,
    content: @Composable BoxScope.(hovered : Boolean) -> Unit,
) {
    // The hover flag is set by Enter, cleared by Exit and passed to content, so children can
    // restyle themselves on hover.
    var hovered by remember { mutableStateOf(false) }

    Box(modifier = modifier.onPointerEvent(
        eventType = PointerEventType.Enter,
        onEvent = {
            hovered = true
        },
    ).onPointerEvent(
        eventType = PointerEventType.Exit,
        onEvent = {
            hovered = false
        },
    ).let {
        // The background goes on before padding, so the hover color also fills the padded area.
        // Padding is added only when positive, so the 0.dp default adds none.
        if (hovered){
            return@let it.background(hoveredBackground)
        }
        return@let it
    }.let {
        if (padding > 0.dp){
            return@let it.padding(padding)
        }
        return@let it
    }, contentAlignment = contentAlignment
    ) {
        // A null or empty tooltip renders content directly. Otherwise content is wrapped in a
        // TooltipArea whose text appears after 1000 ms, offset 10 dp up and 10 dp left of the
        // cursor point.
        if (tooltip.isNullOrEmpty()) content(hovered)
        else TooltipArea(
            tooltip = {
                Surface(
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colors.surface,
                ){
                    Text(
                        tooltip,
                        modifier = Modifier.padding(4.dp),
                        color = MaterialTheme.colors.onSurface,
                    )
                }
            },
            delayMillis = 1000,
            tooltipPlacement = TooltipPlacement.CursorPoint(
                offset = DpOffset((-10).dp, (-10).dp),
                alignment = Alignment.TopStart
            ),
        ) {
            content(hovered)
        }
    }
}

@Composable
fun BoxScope.MyVerticalScrollbar(
    state: ScrollableState,
){
    // The adapter is picked by the concrete state type, because rememberScrollbarAdapter has a
    // separate overload for each. Any other ScrollableState returns early and no scrollbar is
    // drawn.
    val adapter = when(state){
        is ScrollState -> rememberScrollbarAdapter(state)
        is LazyListState -> rememberScrollbarAdapter(state)
        is LazyGridState -> rememberScrollbarAdapter(state)
        is TextFieldScrollState -> rememberScrollbarAdapter(state)
        else -> return
    }
    // CenterEnd alignment with fillMaxHeight pins the bar to the right edge of the enclosing Box.
    // Hover and unhover colors are the same, so hovering does not recolor the thumb. A
    // minimalHeight of 0 dp puts no lower limit on the thumb's height.
    VerticalScrollbar(
        adapter = adapter,
        modifier = Modifier.align(Alignment.CenterEnd)
            .fillMaxHeight(),
        style = ScrollbarStyle(
            minimalHeight = 0.dp,
            thickness = 6.dp,
            shape = RoundedCornerShape(4.dp),
            hoverDurationMillis = 300,
            unhoverColor = MaterialTheme.colors.onSurface,
            hoverColor = MaterialTheme.colors.onSurface,
        ),
    )
}

/**
 * Shows the list in a LazyColumn, or emptyContent when the list is empty. By default, state and
 * showScrollbar are remembered under pinId, so each pinId keeps its own scroll position and
 * scrollbar flag. requestMore fires whenever the last item is composed.
 */
@Composable
fun <T> BoxScope.MyVerticalListViewer(
    pinId : String,
    list : List<T>,
    modifier : Modifier = Modifier,
    requestMore : (() -> Unit)? = null,
    emptyContent: (@Composable () -> Unit)? = null,
    state : LazyListState = Composes.rememberSaveable(pinId, saver = LazyListState.Saver) {
        // A saveable default list state, stored with LazyListState.Saver and passed pinId as its
        // key.
        return@rememberSaveable LazyListState()
    },
    showScrollbar: MutableState<Boolean> = Composes.remember(pinId) {
        // The initial scrollbar visibility is read from
        // AppInfo.pulledData.sideBarScrollbarVisibility when this state is first created.
        return@remember mutableStateOf(AppInfo.pulledData.sideBarScrollbarVisibility.value)
    },
    itemContent: @Composable BoxScope.(Int, T) -> Unit,
) {
    // With an empty list, only emptyContent (if given) is shown. No LazyColumn or scrollbar is
    // drawn, and requestMore is not called.
    if (list.isEmpty()){
        emptyContent?.invoke()
    } else {
        LazyColumn(modifier = modifier,
            state = state,
        ){
            itemsIndexed(list) { index, item ->
                Box(modifier = Modifier.let {
                    // Padding is added only while the scrollbar is shown: 6 dp at the start of the
                    // first item and 6 dp at the end of the last. With a single item, only the
                    // start padding applies, because the index 0 check returns first.
                    if (!showScrollbar.value) return@let it
                    if (index == 0) return@let it.padding(start = 6.dp)
                    if (index + 1 == list.size) return@let it.padding(end = 6.dp)
                    return@let it
                }) {
                    // The qualified receiver passes the outer BoxScope of the list to itemContent,
                    // not the scope of this per-item Box.
                    this@MyVerticalListViewer.itemContent(index, item)
                }
                // reaching the last item asks the caller for more entries
                if (index + 1 == list.size) requestMore?.invoke()
            }
        }
        // The scrollbar is drawn in the outer BoxScope, on top of the list at its end edge, and
        // only while showScrollbar is true.
        if (showScrollbar.value) MyVerticalScrollbar(state)
    }
}
