package top.myrest.myflow.event

import java.time.LocalDateTime

/**
 * 事件的一些操作细节
 * @param [time] 发送事件的时间
 * @param [consumedCount] 这个事件已经被执行过
 */
data class EventExtraDetail(
    val time: LocalDateTime,
    val consumedCount: Int,
)
