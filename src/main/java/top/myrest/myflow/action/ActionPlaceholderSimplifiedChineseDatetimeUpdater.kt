/*
 * Builds a placeholder from today's Chinese calendar date, the short weekday name in Simplified
 * Chinese and the formatted date and time, and marks itself for scheduled refreshing.
 */
package top.myrest.myflow.action

import cn.hutool.core.date.ChineseDate
import cn.hutool.core.date.DateUtil
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale

class ActionPlaceholderSimplifiedChineseDatetimeUpdater : ActionPlaceholderUpdater() {

    override val placeholderValue: String
        get() {
            // A single clock reading keeps all three parts consistent, even when the call
            // straddles midnight.
            val current = LocalDateTime.now()
            return "${
                ChineseDate(current.toLocalDate()).toString()
            } ${
                current.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.SIMPLIFIED_CHINESE)
            } ${DateUtil.formatLocalDateTime(current)}"
        }

    override val isScheduleUpdater: Boolean
        get() = true
}
