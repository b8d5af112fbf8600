/*
 * Wraps one ZonedDateTime in the device's zone, parsed from a date-only, space-separated or
 * "T"-style ISO string, and writes it back as "YYYY-MM-DD", "YYYY-MM-DD HH:mm:ss" or a UTC
 * instant. The constructor never throws; any string it cannot read becomes the current time. The
 * companion helpers work on strings without building an instance.
 */
package com.braberen.projektxd.utils

import android.util.Log
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ProjectDate {

    private var _zdate: ZonedDateTime

    companion object {

        /**
         * A string with "T" comes back unchanged; "2022-02-07" becomes local midnight as a UTC
         * instant, so at UTC+1 it gives "2022-02-06T23:00:00Z". Other shapes pass through, but
         * non-numeric parts throw from toInt.
         */
        fun isoStrToJsDate(iso: String): String {
            // "YYYY-MM-DD"
            var res = iso
            if (iso.indexOf("T") == -1)
            {
                // works only for a date like "YYYY-MM-DD"
                val tmp = iso.split("-")
                if (tmp.size == 3) {
                    res = ZonedDateTime.of(
                        tmp[0].toInt(),
                        tmp[1].toInt(),
                        tmp[2].toInt(),
                        0,
                        0,
                        0,
                        0,
                        ZoneId.systemDefault()
                    ).format(DateTimeFormatter.ISO_INSTANT)
                }
            }
            return res
        }

        /**
         * Gives epoch milliseconds, or 0 when a date-only string is not 10 characters or not three
         * dash parts; ZonedDateTime.parse needs an offset such as "Z" and throws without one.
         */
        fun isoStrToTime(iso : String) : Long
        {
            // most likely  DateTimeParseException exception if we have no valid date format
            var zdt : ZonedDateTime? = null
            if (iso.indexOf("T") == -1)
            {
                if (iso.trim().length == 10) {
                    // works only for a date like "YYYY-MM-DD"
                    val tmp = iso.split("-")
                    if (tmp.size == 3) {
                        zdt = ZonedDateTime.of(
                            tmp[0].toInt(),
                            tmp[1].toInt(),
                            tmp[2].toInt(),
                            0,
                            0,
                            0,
                            0,
                            ZoneId.systemDefault()
                        )
                    }
                }
            }
            else {
                zdt = ZonedDateTime.parse(iso)
            }
            if (zdt != null)
                return zdt.toInstant().toEpochMilli()
            return 0
        }
    }

    /**
     * Read-only view of the wrapped value; the class offers no setter.
     */
    val zoneDateTime : ZonedDateTime
        get() = _zdate

    constructor(strDate : String) {

        try {
            // "2022-02-07T18:10:00.000Z" or "YYYY-MM-DD"
            if (strDate.indexOf("T") == -1) {
                // Ten characters without "T" must be "YYYY-MM-DD"; "2022/02/07" reaches
                // ZonedDateTime.parse, fails and falls back to now.
                if (strDate.trim().length == 10) {
                    // works only for a date like "YYYY-MM-DD"
                    val tmp = strDate.split("-")
                    if (tmp.size == 3) {
                        _zdate = ZonedDateTime.of(
                            tmp[0].toInt(),
                            tmp[1].toInt(),
                            tmp[2].toInt(),
                            0,
                            0,
                            0,
                            0,
                            ZoneId.systemDefault()
                        )
                    } else {
                        _zdate =
                            ZonedDateTime.parse(strDate).withZoneSameInstant(ZoneId.systemDefault())
                    }
                } else {
                    // Any other length without "T" is read as a local "2022-02-07 18:10:00".
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    _zdate =
                        LocalDateTime.parse(strDate, formatter).atZone(ZoneId.systemDefault())
                }
            } else {
                // Shifted into the device zone, so "2022-02-07T18:10:00.000Z" at UTC+1 holds
                // 19:10.
                _zdate = ZonedDateTime.parse(strDate).withZoneSameInstant(ZoneId.systemDefault())
            }
        }
        catch (e : Exception) {
            // Parse errors, an impossible day and a NumberFormatException from toInt all end here.
            Log.e("Parser-Error", e.toString())
            _zdate = ZonedDateTime.now(ZoneId.systemDefault())
        }
    }

    /**
     * Current moment in the device zone.
     */
    constructor(){
        _zdate = ZonedDateTime.now(ZoneId.systemDefault())
    }

    /**
     * Month and day are zero-padded by hand, for example 2022, 2, 7 to "2022-02-07"; the year is
     * not padded.
     */
    fun toIsoDate() : String {
        var res = ""

        res += _zdate.year.toString() + "-"

        if (_zdate.monthValue < 10)
            res += "0"
        res += _zdate.monthValue.toString() + "-"

        if (_zdate.dayOfMonth < 10)
            res += "0"
        res += _zdate.dayOfMonth.toString()

        return res
    }

    /**
     * Same date plus zero-padded local time, for example "2022-02-07 19:10:00"; sub-second parts
     * are dropped.
     */
    fun toIsoDateTime() : String
    {
        var res = this.toIsoDate() + " "

        if (_zdate.hour < 10)
            res += "0"
        res += _zdate.hour.toString() + ":"

        if (_zdate.minute < 10)
            res += "0"
        res += _zdate.minute.toString() + ":"

        if (_zdate.second < 10)
            res += "0"
        res += _zdate.second.toString()

        return res
    }

    /**
     * Converted back to UTC with "Z"; ISO_INSTANT leaves out a zero fraction, giving
     * "2022-02-07T18:10:00Z".
     */
    fun toJsDateStr(): String {
        return _zdate.format(DateTimeFormatter.ISO_INSTANT)
    }
}
