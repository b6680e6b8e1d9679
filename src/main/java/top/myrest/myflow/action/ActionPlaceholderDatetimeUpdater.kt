/*
 * Builds a placeholder string of the current short weekday name followed by the formatted date and
 * time, and marks itself for scheduled refreshing.
 */
package top.myrest.myflow.action

import cn.hutool.core.date.DateUtil
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale
import top.myrest.myflow.AppInfo

class ActionPlaceholderDatetimeUpdater : ActionPlaceholderUpdater() {

    override val placeholderValue: String
        get() {
            val current = LocalDateTime.now()
            // Falls back to US English when the configured language has no locale.
            val locale = AppInfo.runtimeProps.language.locale ?: Locale.US
            return "${
                current.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)
            } ${DateUtil.formatLocalDateTime(current)}"
        }

    override val isScheduleUpdater: Boolean
        get() = true
}
