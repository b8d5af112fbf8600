/*
 * Orders EvaluationLog items newest first, using created or, when that is null, edited, and
 * comparing those strings in reverse.
 */
package com.braberen.projektxd.utils

import com.braberen.projektxd.api.EvaluationLog

class LogsDateComparatorDescending : Comparator<EvaluationLog> {

    override fun compare(p0: EvaluationLog?, p1: EvaluationLog?): Int {
        // A null log, or one with neither date, compares as equal to anything, so it keeps no
        // fixed place.
        if (p0 == null || p1 == null)
            return 0
        // check if we have a date to compare to
        if ((p0.created == null) && (p0.edited == null)) {
            return 0
        }
        if ((p1.created == null) && (p1.edited == null)) {
            return 0
        }

        var oday = ""
        var nday = ""
        if (p0.created != null)
            oday = p0.created
        else {
            if (p0.edited != null)
                oday = p0.edited
        }

        if (p1.created != null)
            nday = p1.created
        else {
            if (p1.edited != null)
                nday = p1.edited
        }
        // Reversed string order: "2022-02-08" sorts before "2022-02-07", which holds only when
        // both dates share one zero-padded format.
        return nday.compareTo(oday)
    }
}
