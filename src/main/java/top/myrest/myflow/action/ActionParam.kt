/*
 * Holds one keyword query: its scene, the raw action text, the keyword and typed arguments. It
 * also clamps the caller's result limit. Each Arg converts its value to text once at construction,
 * and argsToString joins those texts.
 */
package top.myrest.myflow.action

import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionKeywordScene
import java.io.File
import java.net.URL

data class ActionParam(
    val scene: ActionKeywordScene,
    val originAction: String,
    val keyword: String,
    val args: List<Arg>,

    private val limit: Int = -1
) {
    /**
     * Only 0 to 100 is kept, and anything else becomes 100. For example, the default -1 gives 100,
     * 250 gives 100 and 0 gives 0.
     */
    val sizeLimit = if (limit in 0..100) {
        limit
    } else {
        100
    }

    /**
     * Joins each arg's strValue. For example, args "a" and "b" with sep " " give "a b"; image args
     * add "".
     */
    fun argsToString(sep: String = ""): String {
        return args.joinToString(separator = sep) { it.strValue }
    }

    fun isAnyKeyword() = keyword == AppConsts.ANY_KEYWORD

    data class Arg(
        val value: Any,
        val type: ActionArgType
    ) {
        /**
         * Files give their absolute path, URLs their text and images "". Any other value,
         * including a mismatched type, gives toString.
         */
        val strValue: String
        init {
            strValue = if(type.isFile() && value is File) {
                value.absolutePath
            } else if (type.isUrl() && value is URL ) {
                value.toString()
            } else if(type.isImage()) {
                ""
            } else {
                value.toString()
            }
        }

        /**
         * Shows strValue rather than the raw value.
         */
        override fun toString(): String {
            return "Arg(value=${strValue}, type=$type)"
        }
    }

    companion object {
        /**
         * Scene MAIN with empty text and no args; the default limit gives a sizeLimit of 100.
         */
        val emptyParam: ActionParam = ActionParam(ActionKeywordScene.MAIN, "", "", emptyList())
    }
}
