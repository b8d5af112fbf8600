/*
 * Sorts a nullable integer level into four statuses, each with an Android display color, and maps
 * a status to a Priority.
 */
package com.braberen.projektxd.api

import android.graphics.Color

enum class BufferStatus(val status: Int, val color: Int) {
    NONE(40, Color.GRAY),
    OK(30, Color.GREEN),
    WARN(20, Color.YELLOW),
    CRIT(10, Color.RED);

    companion object {
        /**
         * Each threshold is exclusive, so 51 gives OK, while 50 and 1 give WARN, zero or negatives
         * give CRIT, and null gives NONE.
         */
        fun getByStr(status: Int?): BufferStatus {
            if (status == null) return NONE
            if (status > 50) return OK
            if (status > 0) return WARN
            return CRIT
        }

        fun toPriority(bufferStatus: BufferStatus): Priority {
            return when(bufferStatus) {
                OK -> Priority.NORMAL
                CRIT -> Priority.URGENT
                WARN -> Priority.IMPORTANT
                NONE -> Priority.INDETERMINED
            }
        }
    }
}
