package top.myrest.myflow.event

/**
 * 程序启动后发布此事件
 */
class AppStartedEvent : AppEvent
