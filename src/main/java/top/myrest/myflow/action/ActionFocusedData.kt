package top.myrest.myflow.action

/**
 * 剧本虚聚焦状态
 *
 * 使用该类的handler需要实现自带的focus方法来进入虚聚焦状态
 */
data class ActionFocusedData(
    val pluginId: String,
    /** 剧本的key */
    val keyword: String,
    /** 剧本handler的java名 */
    val handlerName: String,
    /** 当前虚聚焦状态的session */
    val session: ActionFocusedSession
)
