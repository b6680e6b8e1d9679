/*
 * Lists the screen corners and edges where a corner hot event can fire, each with a localized
 * label.
 */
package top.myrest.myflow.enumeration

import top.myrest.myflow.language.LanguageBundle

/**
 * type for screen corner hot event
 */
enum class CornerType {
    LEFT_TOP,
    TOP_LINE,
    RIGHT_TOP,
    RIGHT_SIDE,
    RIGHT_BOTTOM,
    BOTTOM_LINE,
    LEFT_BOTTOM,
    LEFT_SIDE;

    fun getName(): String {
        // For example, LEFT_TOP gives the key shared.left-top.
        val fixedName = this.name.lowercase().replace('_', '-')
        return LanguageBundle.getById(null, "shared.$fixedName")
    }
}
