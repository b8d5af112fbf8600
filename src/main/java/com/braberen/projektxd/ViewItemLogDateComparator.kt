package com.braberen.projektxd

import com.braberen.projektxd.db.ViewItemLogsDb
import kotlin.comparisons.compareValues

/**
 * Orders logs oldest first by logDate; other element types throw ClassCastException.
 */
class ViewItemLogDateComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(
        (o1 as ViewItemLogsDb.ViewItemLog).logDate,
        (o2 as ViewItemLogsDb.ViewItemLog).logDate
    )
}
