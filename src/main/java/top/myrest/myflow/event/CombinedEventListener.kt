/*
 * Single-method fun interface, so a lambda can serve as the listener.
 */
package top.myrest.myflow.event

/**
 * 组合事件监听接口<br>
 * 在所有目标事件都处理后，执行[onEvent]进行回调<br>
 */
fun interface CombinedEventListener {

    fun onEvent(detail: EventExtraDetail, events: List<Pair<AppEvent, EventExtraDetail>>)

}
