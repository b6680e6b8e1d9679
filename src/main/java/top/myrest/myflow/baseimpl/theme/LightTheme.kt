/*
 * Supplies the light Material colour set to whatever asks a ThemeProvider for its theme, and
 * builds a fresh Colors value from fixed literals on each call.
 */
package top.myrest.myflow.baseimpl.theme

import androidx.compose.material.Colors
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import top.myrest.myflow.component.ThemeProvider

/**
 * The default light theme.
 */
class LightTheme : ThemeProvider {
    /**
     * Slots not passed here, such as error, keep the defaults of lightColors.
     */
    override fun provideTheme(): Colors = lightColors(
        primary = Color(0xFFFFFFFF),
        primaryVariant = Color(0xFFDDDDDD),
        secondary = Color(0xFFF2F2F2),
        secondaryVariant = Color(0xFFE0E0E0),
        background = Color(0xFFFFFFFF),
        surface = Color(0xFFEBEBEB),
        onPrimary = Color(0xFF222222),
        onSecondary = Color(0xFF555555),
        onBackground = Color(0xFF222222),
        onSurface = Color(0xFF777777),
        onError = Color(0xFF1E88E5),
    )
}
