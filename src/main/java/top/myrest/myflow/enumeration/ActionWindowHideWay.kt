package top.myrest.myflow.enumeration

/**
 * reason the action window was hidden
 */
enum class ActionWindowHideWay {
    /**
     * hidden by a hot event
     */
    HOT_EVENT,

    /**
     * window lost focus
     */
    LOST_FOCUS,

    /**
     * an action executed
     */
    ACTION_EXECUTION,

    /**
     * screenshot taken
     */
    SCREENSHOT,

    /**
     * all other cases
     */
    OTHERS,
}
