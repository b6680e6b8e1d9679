package top.myrest.myflow.component

import androidx.compose.runtime.Composable

interface SettingsContent {
    /**
     * Returns a composable that receives the page scope and page name at the time it is rendered.
     */
    fun getSettingsContent(): @Composable (pageScope: FuncPageScope, pageName: String) -> Unit
}
