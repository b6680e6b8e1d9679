/*
 * Binds a listener to one event class: listen registers it with EventBus under eventClass and
 * unlisten removes it under the same class; priority and onLocalEvent just defer to the
 * EventListener defaults.
 */
package top.myrest.myflow.event

/**
 * [top.myrest.myflow.event.AppEvent] 事件监听器的抽象实现类<br>
 *<p>
 * 实现对应的[onEvent]、[onLocalEvent]以处理事件
 */
abstract class BaseEventListener<T : AppEvent>(val eventClass: Class<T>) : EventListener<T> {

    open fun listen() {
        EventBus.addListener(eventClass, this)
    }

    open fun unlisten() {
        EventBus.removeListener(eventClass, this)
    }

    override fun priority(): Int {
        return super.priority()
    }

    override fun onLocalEvent(detail: EventExtraDetail, event: Any) {
        super.onLocalEvent(detail, event)
    }
}
