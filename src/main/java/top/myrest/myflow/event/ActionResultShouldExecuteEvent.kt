package top.myrest.myflow.event

import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.ActionKeywordPin

/**
 * 在action结果需要执行的时候，通过事件发布器处理
 * @param result 需要执行的action结果
 */
class ActionResultShouldExecuteEvent(
    val pin: ActionKeywordPin?,
    val result: ActionResult,
    val callbackIdx: Int = 0,
    val ignoreNotify: Boolean = false,
    val ignoreWindowBehavior: Boolean = false,
    val delayRunIfFrequently: Boolean = false
) : AspectAppEvent() {

}
