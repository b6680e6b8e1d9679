/*
 * Pairs a result with a suggestion string; printing shows only the result.
 */
package top.myrest.myflow.action

/**
 * 具有建议词的结果
 */
open class ActionKeywordSuggestionResult<out T>(override val result: T, val suggestion: String) :
    ActionKeywordResultWrapper<T>() {

    override fun toString(): String {
        return result.toString()
    }
}
