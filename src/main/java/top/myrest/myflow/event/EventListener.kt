/*
 * Defines a listener contract with a default priority of 100; onLocalEvent casts the untyped event
 * to T and forwards it to onEvent.
 */
package top.myrest.myflow.event

/**
 * 事件监听器接口
 *
 */
interface EventListener<T : AppEvent> {

    fun priority(): Int {
        return 100
    }

    fun onLocalEvent(detail: EventExtraDetail, event: Any) {
        @Suppress("UNCHECKED_CAST") this.onEvent(detail, event as T)
    }

    fun onEvent(detail: EventExtraDetail, event: T)

}
