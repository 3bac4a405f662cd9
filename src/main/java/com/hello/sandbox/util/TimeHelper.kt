/*
 * Reports whether two epoch-millisecond instants fall on the same calendar day in the default time
 * zone, by comparing day of month, month and year.
 */
package com.hello.sandbox.util

import java.util.Calendar

class TimeHelper {

    companion object {
        fun isSameDay(currentDayMillis: Long, appRecoverMillis: Long): Boolean {
            val cRecoveryCalendar = Calendar.getInstance().apply { timeInMillis = appRecoverMillis }
            val cCurrentDayCalendar = Calendar.getInstance().apply { timeInMillis = currentDayMillis }
            // All three fields are needed: 1 March and 1 April share DAY_OF_MONTH but differ in
            // MONTH.
            return cRecoveryCalendar[Calendar.DAY_OF_MONTH] == cCurrentDayCalendar[Calendar.DAY_OF_MONTH] &&
                    cRecoveryCalendar[Calendar.MONTH] == cCurrentDayCalendar[Calendar.MONTH] &&
                    cRecoveryCalendar[Calendar.YEAR] == cCurrentDayCalendar[Calendar.YEAR]
        }
    }

}
