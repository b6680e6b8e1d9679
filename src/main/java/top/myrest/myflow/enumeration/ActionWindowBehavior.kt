package top.myrest.myflow.enumeration

/**
 * gives an instruction about action window behavior.
 */
enum class ActionWindowBehavior {

    /**
     * hide the action box.
     */
    FORCE_HIDE,

    /**
     * hide the action box if possible.
     */
    HIDE_IF_POSSIBLE,

    /**
     * clear the action list.
     */
    EMPTY_LIST,

    /**
     * refresh the current action list.
     */
    REFRESH_LIST,

    /**
     * does nothing.
     */
    NOTHING, ;
}
