/*
 * Gives each priority level an API name, a display string resource, a colour and a sort rank.
 * getByStr turns a possibly null or unrecognised name into one of these entries.
 */
package com.braberen.projektxd.api

import android.graphics.Color
import com.braberen.projektxd.R

enum class Priority(val kname: String?, val pvalueid: Int, val color: Int, val sortIndex: Int) {
    /**
     * DEFAULT has NORMAL's label, colour and rank but no name, so getByStr returns it only for
     * null or empty input.
     */
    DEFAULT(null, R.string.normal, Color.rgb(26, 206, 179), 4),
    DUEDATE("dueDate", R.string.duedate, Color.rgb(1, 202, 255), 1),
    URGENT("urgent", R.string.urgent, Color.rgb(252, 87, 112), 2),
    IMPORTANT("important", R.string.important, Color.rgb(241, 196, 15), 3),
    NORMAL("normal", R.string.normal, Color.rgb(26, 206, 179), 4),
    INDETERMINED("indetermined", R.string.indetermined, Color.GRAY, 5);

    companion object {
        // Missing or empty names map to DEFAULT, unknown names to NORMAL.
        fun getByStr(priority: String?): Priority {

            if (priority == null || priority == "") {
                return DEFAULT;
            }

            var priorityReturn = NORMAL;

            // The match is exact and case-sensitive: "urgent" gives URGENT, but "Urgent" falls
            // back to NORMAL.
            for (x in Priority.values()) {
                if (x.kname == priority) {
                    priorityReturn = x;
                }
            }

            return priorityReturn;
        }
    }
}
