/*
 * Pairs a handler with a plugin id, but equality and hashing consider only the handler, so two
 * plugins sharing one handler compare equal.
 */
package top.myrest.myflow.action

/**
 * 插件关键字响应
 */
data class PluginActionKeywordHandler(
    val pluginId: String,
    val handler: ActionKeywordHandler,
) {
    override fun hashCode(): Int {
        return handler.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PluginActionKeywordHandler
        return handler == other.handler
    }
}
