package top.myrest.myflow.event

/**
 * 在不受支持的[AppEvent]上进行组合事件注册
 */
class CombinedEventNotSupportedException(msg: String) : RuntimeException(msg)
