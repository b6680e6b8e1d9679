package top.myrest.myflow.enumeration

/**
 * hot event can trigger a group of actions.
 */
enum class HotEventType {
    /**
     * triggered at a screen corner.
     */
    SCREEN_CORNER,

    /**
     * triggered by internal cron.
     */
    CRON,
    /**
     * Names in this enum and in JsonRpcMethod may be passed between host and client, so renaming
     * or reordering could break that exchange.
     */
    HOTKEY,
    MOUSE_GESTURE,
    MOUSE_LONG_CLICK,
    ACTION_BOX,
    OS_CONTEXT_MENU,
    KEYWORD_DOUBLE_CLICK
}
