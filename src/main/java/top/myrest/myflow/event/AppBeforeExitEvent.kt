package top.myrest.myflow.event

/**
 * 程序结束前的事件
 */
class AppBeforeExitEvent: AppEvent {
}
