/*
 * Maps numeric mouse button codes 1 to 3 to constants and builds each button's localized name from
 * language bundle keys.
 */
package top.myrest.myflow.enumeration

import top.myrest.myflow.language.LanguageBundle

enum class MouseButton(val button: Int) {
    LEFT(1),
    RIGHT(2),
    MIDDLE(3);

    fun getName(): String = LanguageBundle.getById(null, "shared." + this.name.lowercase() + "+word-sep+shared.button")

    companion object {
        // Returns null when no constant has the code, such as 4.
        fun ofButton(button: Int): MouseButton? {
            return MouseButton.values().find { it.button == button }
        }
    }
}
