/*
 * Base for result wrappers; printing one prints its wrapped result.
 */
package top.myrest.myflow.action

abstract class ActionKeywordResultWrapper<out T> {
    abstract val result: T

    override fun toString(): String {
        return result.toString()
    }
}
