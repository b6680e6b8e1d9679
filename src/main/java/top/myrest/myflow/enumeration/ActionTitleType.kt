/*
 * Names three ways a title is shown, each with a predicate that checks for its own constant by
 * identity.
 */
package top.myrest.myflow.enumeration

enum class ActionTitleType {
    /**
     * highlight str in title.
     */
    HIGHLIGHT_TITLE,

    /**
     * plain title
     */
    PLAIN_TITLE,

    /**
     * subtitle.
     */
    SUBTITLE;

    fun isHighlight(): Boolean {
        return this === HIGHLIGHT_TITLE
    }

    fun isSubtitle(): Boolean {
        return this === SUBTITLE
    }

    fun isPlain(): Boolean {
        return this === PLAIN_TITLE
    }
}
