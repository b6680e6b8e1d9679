package top.myrest.myflow.enumeration

/**
 * indicate where the action comes from
 */
enum class ActionKeywordScene {
    /**
     * action created by global text field
     */
    MAIN,

    /**
     * pinned keyword
     */
    PINNED_KEYWORD,

    /**
     * actions brought by funcPage
     */
    FUNC_PAGE;

    /**
     * Compares by identity, which is equivalent to equality for enum constants.
     */
    fun isMain(): Boolean {
        return this === MAIN
    }

    /**
     * True for both PINNED_KEYWORD and FUNC_PAGE.
     */
    fun isNotMain(): Boolean {
        return isMain().not()
    }

    fun isFuncPage(): Boolean {
        return this === FUNC_PAGE
    }

    fun isNotFuncPage(): Boolean {
        return isFuncPage().not()
    }

    fun isPinnedKeyword(): Boolean {
        return this === PINNED_KEYWORD
    }

    fun isNotPinnedKeyword(): Boolean {
        return isPinnedKeyword().not()
    }
}
