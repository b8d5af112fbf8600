/*
 * Sorts ViewItemLog entries by comparing their logDate values with compareValues, which ranks a
 * null date ahead of any non-null one.
 */
package com.braberen.projektxd

import com.braberen.projektxd.db.ViewItemLogsDb
import kotlin.comparisons.compareValues

/**
 * Orders logs oldest first by logDate.
 */
class ViewItemLogDateComparator : java.util.Comparator<ViewItemLogsDb.ViewItemLog> {
    override fun compare(o1: ViewItemLogsDb.ViewItemLog, o2: ViewItemLogsDb.ViewItemLog): Int = compareValues(
        o1.logDate,
        o2.logDate
    )
}
