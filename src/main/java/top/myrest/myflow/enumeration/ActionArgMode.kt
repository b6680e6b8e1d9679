package top.myrest.myflow.enumeration

/**
 * control the argument requirement of an action
 */
enum class ActionArgMode {
    /**
     * no requirement on the argument
     */
    NOTHING,

    /**
     * request empty argument
     */
    REQUIRE_EMPTY,

    /**
     * request non-empty argument
     */
    REQUIRE_NOT_EMPTY;

    companion object {
        /**
         * Empty argument required, with an empty type list since no argument is expected.
         */
        val emptyArgMode: Pair<ActionArgMode, List<ActionArgType>> = REQUIRE_EMPTY to listOf()
    }
}
