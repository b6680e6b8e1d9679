package top.myrest.myflow.component

import androidx.compose.runtime.Composable

interface SettingsContent {
    /**
     * A composable that receives the page scope and plugin id at the time it is rendered.
     */
    val settingsContent: @Composable FuncPageScope.(pluginId: String) -> Unit
}
