/*
 * Formats Unix timestamps in seconds as day-month or day-month-year strings built from string
 * resources.
 */
package widget

import android.content.Context
import java.util.Calendar
import kotlin.math.min
import res.R

object DateFormatter {

    private val calendarCache: ThreadLocal<Calendar> = object : ThreadLocal<Calendar>() {
        override fun initialValue(): Calendar {
            return Calendar.getInstance()
        }
    }

    private fun formatTimestamp(context: Context, timestamp: Int, useShortMonth: Boolean, includeTime: Boolean, forceYear: Boolean): String {
        val instance = Calendar.getInstance()
        val currentYear = instance[1]
        val resources = context.resources
        // Converts to Long before multiplying, so a seconds value near the Int limit does not
        // overflow once it is turned into milliseconds.
        instance.timeInMillis = timestamp.toLong() * 1000L
        // The year is dropped only for dates in the current year, and only when forceYear is
        // false.
        val formatted = if (instance[Calendar.YEAR] == currentYear && !forceYear) {
            val dayOfMonth = instance[Calendar.DAY_OF_MONTH]
            val array = resources.getStringArray(if (useShortMonth) R.array.months_short else R.array.months_full)
            // Clamps the month index at 11, so a Calendar.MONTH value of 12 uses index 11.
            resources.getString(R.string.date_day_month, dayOfMonth, array[min(instance[Calendar.MONTH], 11)])
        } else {
            val dayOfMonth2 = instance[Calendar.DAY_OF_MONTH]
            val array2 = resources
                .getStringArray(
                    if (!useShortMonth && forceYear) R.array.months_full else R.array.months_short
                )
            val year = instance[Calendar.YEAR]
            resources.getString(R.string.date_day_month_year, dayOfMonth2, array2[min(instance[Calendar.MONTH], 11)], year)
        }
        return formatted
    }


    fun formatShortDate(context: Context, timestamp: Int, useShortMonth: Boolean, includeTime: Boolean): String {
        // Always forces the year into the output.
        return formatTimestamp(context, timestamp, useShortMonth, includeTime, true)
    }

}
