/*
 * Supplies a toolbar help button as a composable lambda that takes a keyword pin and a toolbar.
 * The pin is ignored, and the toolbar provides the hover wrapper and the icon size. Clicking the
 * icon opens the same guide URL that OpenHelpActionHandler returns.
 */
package top.myrest.myflow.action

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.onClick
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Help
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.hutool.core.swing.DesktopUtil

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.ActionToolbar

object BaseActions {
    /**
     * Toolbar help icon, clicking it opens the guide document.
     */
    @OptIn(ExperimentalFoundationApi::class)
    internal val AppDocToolbar: @Composable (ActionKeywordPin, ActionToolbar) -> Unit = { _, toolbar ->
        toolbar.hoverable {
            // The icon is drawn inside toolbar.hoverable, so it gets the toolbar's hover handling,
            // and it is tinted with the theme's onSecondary colour.
            Icon(
                Icons.Outlined.Help,
                "Help",
                Modifier.height(toolbar.iconSize).width(toolbar.iconSize).onClick {
                    // Hutool's DesktopUtil.browse opens the guide URL through the desktop's
                    // default browser.
                    DesktopUtil.browse(AppInfo.guideDocUrl)
                },
                MaterialTheme.colors.onSecondary,
            )
        }
    }
}
