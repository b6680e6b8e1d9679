/*
 * Supplies a Material Colors palette each time provideTheme is called.
 */
package top.myrest.myflow.component

import androidx.compose.material.Colors

interface ThemeProvider {
    fun provideTheme(): Colors
}
