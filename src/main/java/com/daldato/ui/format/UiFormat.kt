/*
 * Formats instants, dates and millisecond durations as display strings. The list and header
 * functions turn both the instant and now into calendar dates in the same zone, count the days
 * between them, and choose a clock time, a localized word or a short date. Every numeric field
 * passes through the private zero-padding helper.
 */
package com.daldato.ui.format

import com.daldato.ui.localization.Strings

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

/**
 * Pure display formatting. Times use the device
 * timezone; list timestamps read HH:mm today, "Yesterday" yesterday, dd/MM/yy otherwise; day
 * separators read Today / Yesterday / dd/MM/yy.
 */
object UiFormat {

    fun clock(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        return "${two(t.hour)}:${two(t.minute)}"
    }

    fun shortDate(date: LocalDate): String {
        // Only the last two digits of the year are kept, so 2024 gives "24" and 2005 gives 5,
        // which is padded to "05".
        val y = (date.year % 100)
        return "${two(date.dayOfMonth)}/${two(date.monthNumber)}/${two(y)}"
    }

    fun shortDateTime(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        return "${shortDate(t.date)} ${clock(instant, zone)}"
    }

    fun listTimestamp(
        instant: Instant,
        now: Instant = Clock.System.now(),
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): String {
        val date = instant.toLocalDateTime(zone).date
        val today = now.toLocalDateTime(zone).date
        // A diff of zero or less also covers instants dated after today, and these show a clock
        // time. For example, a message from the 3rd seen on the 5th gives diff 2 and falls to the
        // short date.
        val diff = date.daysUntil(today) // 0 = today, 1 = yesterday
        return when {
            diff <= 0 -> clock(instant, zone)
            diff == 1 -> Strings.yesterday
            else -> shortDate(date)
        }
    }

    fun dayHeader(
        instant: Instant,
        now: Instant = Clock.System.now(),
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): String {
        val date = instant.toLocalDateTime(zone).date
        val today = now.toLocalDateTime(zone).date
        val diff = date.daysUntil(today)
        return when {
            diff <= 0 -> Strings.today
            diff == 1 -> Strings.yesterday
            else -> shortDate(date)
        }
    }

    fun isSameDay(a: Instant, b: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): Boolean =
        a.toLocalDateTime(zone).date == b.toLocalDateTime(zone).date

    /** m:ss, or h:mm:ss from one hour up. */
    fun duration(millis: Long): String {
        // A negative input is clamped to zero, and any sub-second remainder is truncated. For
        // example, 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // "1:02:05".
        val total = if (millis < 0) 0L else millis / 1000
        val hours = total / 3600
        val mins = (total % 3600 / 60).toInt()
        val secs = (total % 60).toInt()
        return if (hours > 0) "$hours:${two(mins)}:${two(secs)}" else "$mins:${two(secs)}"
    }

    /**
     * Only values from 0 to 9 gain a leading zero; for example, 7 becomes "07".
     */
    private fun two(n: Int): String = if (n < 10) "0$n" else "$n"
}
