/*
 * Time helpers for the UI. It holds millisecond spans and two ordered maps from localized labels
 * to builders of date-range strings. Both maps are cached per current language. `toTimeAgoFormat`
 * sorts the age of a timestamp into one of these spans and builds a localized "N units ago" text.
 */
package top.myrest.myflow.util

import cn.hutool.core.date.DatePattern.PURE_DATE_FORMAT
import cn.hutool.core.date.DateUtil

import java.time.Duration
import java.util.Date

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes

object DateFormats {

    const val SECOND = 1000L
    val minute = Duration.ofMinutes(1).toMillis()
    val hour = Duration.ofHours(1).toMillis()
    val day = Duration.ofDays(1).toMillis()
    val week = Duration.ofDays(7).toMillis()
    /**
     * Month is taken as a flat 31 days and year as 365 days. These values only act as bucket
     * limits in `toTimeAgoFormat`.
     */
    val month = Duration.ofDays(31).toMillis()
    val year = Duration.ofDays(365).toMillis()

    /**
     * 最近时间范围选项，值为 "yyyyMMdd-" 格式的起始日期
     */
    val timeLastFormatMap: Map<String, () -> String> get() = Composes.cacheByCurrentLanguage {
        // `linkedMapOf` keeps the order of insertion, so the options stay in this order when
        // listed. Each value is a lambda that reads `Date()` when called, so a cached map still
        // gives dates relative to the call time. The unlimited entry gives an empty string.
        linkedMapOf(
            AppInfo.currLanguageBundle.phrase.unlimited to { "" },
            AppInfo.currLanguageBundle.phrase.dateFormat.lastWeek to {
                PURE_DATE_FORMAT.format(DateUtil.offsetWeek(Date(), -1)) + "-"
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.lastMonth to {
                PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -1)) + "-"
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.lastHalfYear to {
                PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -6)) + "-"
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.lastYear to {
                PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -12)) + "-"
            }
        )
    }

    /**
     * 早于某时间的范围选项，值为 "-yyyyMMdd" 格式的截止日期
     */
    val timeAgoFormatMap: Map<String, () -> String> get() = Composes.cacheByCurrentLanguage {
        linkedMapOf<String, () -> String>(
            AppInfo.currLanguageBundle.phrase.unlimited to { "" },
            AppInfo.currLanguageBundle.phrase.dateFormat.oneWeekAgo to {
                "-" + PURE_DATE_FORMAT.format(DateUtil.offsetWeek(Date(), -1))
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.oneMonthAgo to {
                "-" + PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -1))
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.halfYearAgo to {
                "-" + PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -6))
            },
            AppInfo.currLanguageBundle.phrase.dateFormat.oneYearAgo to {
                "-" + PURE_DATE_FORMAT.format(DateUtil.offsetMonth(Date(), -12))
            }
        )
    }

    /**
     * A timestamp in the future gives a negative diff, which falls into the "moment ago" branch.
     */
    fun toTimeAgoFormat(timestamp: Long): String {
        val sep = AppInfo.currLanguageBundle.wordSep
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        return if (diff < minute) {
            AppInfo.currLanguageBundle.phrase.dateFormat.momentAgo
        } else if (diff < hour) {
            // Truncates the time. For example, a diff of 150000 ms gives 2 minutes.
            val minutes = Duration.ofMillis(diff).toMinutes()
            // The phrase is looked up with the count. The language's word separator is placed
            // between the number and the phrase.
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.minuteAgo.get(minutes)
            minutes.toString() + sep + string
        } else if (diff < day) {
            val hours = Duration.ofMillis(diff).toHours()
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.hourAgo.get(hours)
            hours.toString() + sep + string
        } else if (diff < week) {
            val days = Duration.ofMillis(diff).toDays()
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.dayAgo.get(days)
            days.toString() + sep + string
        } else if (diff < month) {
            // Weeks are whole days divided by 7. A 20-day diff gives 2, and anything under 31 days
            // gives at most 4.
            val weeks = Duration.ofMillis(diff).toDays() / 7
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.weekAgo.get(weeks)
            weeks.toString() + sep + string
        } else if (diff < year) {
            // Counts calendar months between the two dates with Hutool, not by dividing
            // milliseconds.
            val months = DateUtil.betweenMonth(Date(timestamp), Date(now), false)
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.monthAgo.get(months)
            months.toString() + sep + string
        } else {
            // Whole days divided by 365, so a 400-day diff gives 1 year.
            val years = Duration.ofMillis(diff).toDays() / 365
            val string = AppInfo.currLanguageBundle.phrase.dateFormat.yearAgo.get(years)
            years.toString() + sep + string
        }
    }

}
