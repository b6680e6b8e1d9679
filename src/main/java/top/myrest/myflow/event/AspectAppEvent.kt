package top.myrest.myflow.event

/**
 * 切面编程事件
 */
abstract class AspectAppEvent : AppEvent {

    /**
     * 意为是否前置执行
     *
     * @return true 处理前继续处理事务， false 则不继续
     */
    var preHandler: (EventExtraDetail) -> Boolean = { true }

    /**
     * 处理完毕后执行
     */
    var afterCompletion: (() -> Unit)? = null


}
