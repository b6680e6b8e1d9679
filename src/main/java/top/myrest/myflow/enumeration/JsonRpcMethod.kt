package top.myrest.myflow.enumeration

/**
 * hold the methods between host and client.
 */
enum class JsonRpcMethod {
    /**
     * hot event triggered
     */
    HOT_EVENT,

    /**
     * query actions for the current keyword
     */
    QUERY_ACTION,

    /**
     * action callback
     */
    ACTION_CALLBACK,

    /**
     * executed callback
     */
    EXECUTED_CALLBACK,

    /**
     * provide theme.
     */
    PROVIDE_THEME,

    /**
     * reserved
     */
    PLACEHOLDER,

    /**
     * before plugin load.
     */
    BEFORE_PLUGIN_LOAD,

    /**
     * after plugin loaded.
     */
    AFTER_PLUGIN_LOADED,

    /**
     * plugin stopped
     */
    ON_PLUGIN_STOP,

    /**
     * plugin disabled
     */
    ON_PLUGIN_DISABLE,

    /**
     * plugin uninstalled
     */
    ON_PLUGIN_UNINSTALL,

    /**
     * plugin run
     */
    ON_PLUGIN_RUN,
    /**
     * Sent before the application exits, after the plugin lifecycle methods above.
     */
    BEFORE_APP_EXIT,
    ;
}
