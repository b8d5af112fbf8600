/*
 * Stores and reads per-ticket log entries in a local SQLite table through the DBHelper singleton,
 * with every method on the companion so callers need no instance. Server logs arrive through
 * addLogs, which maps each one to a ViewItemLog and hands it to addLog. getLogs and getNewLogs map
 * cursor rows back into the same data class, and getNewLogs keeps only rows flagged isNew. Inserts
 * and updates write every column except the ID, and the last-update column falls back to the
 * current Unix time in seconds when the log carries no positive value.
 */
package com.braberen.projektxd.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.braberen.projektxd.api.EvaluationLog
import com.braberen.projektxd.db.DatabaseSchema.VIEWITEM_LOGS
import com.braberen.projektxd.db.DatabaseSchema.VIEWITEM_LOGS_COLS

class ViewItemLogsDb {
    companion object {
        /**
         * Each log is stored with isNew false, id 0 and the current time. The edited date and editor
         * win over the created date and creator, and an empty string is stored when both are
         * missing. addLog's result is ignored, so one failed insert does not stop the rest.
         */
        fun addLogs(logs: List<EvaluationLog>, ticketId: String) {
            for (log in logs) {
                var logDate: String = (if (log.created != null) log.created else "")
                if (log.edited != null) {
                    logDate = log.edited
                }
                var user: String = (if (log.Creator != null) log.Creator.unid else "")
                if (log.Editor != null) {
                    user = log.Editor.unid
                }
                // The final 0 is what triggers addLog's current-time fallback, because addLog
                // keeps only positive lastUpdate values; a null msg becomes an empty description.
                addLog(ViewItemLog(0, ticketId, log.unid, false, logDate, user, log.msg ?: "", 0))
            }
        }

        fun addLog(alog: ViewItemLog): Boolean {
            // When DBHelper has no instance, nothing is written and true is still returned.
            val db = DBHelper.getInstance()?.writableDatabase ?: return true

            try {
                val values = ContentValues()
                values.put(VIEWITEM_LOGS_COLS.TICKETID.fieldname, alog.ticketId)
                values.put(VIEWITEM_LOGS_COLS.UNID.fieldname, alog.unid)
                values.put(VIEWITEM_LOGS_COLS.ISNEW.fieldname, if (alog.isNew) 1 else 0)
                values.put(VIEWITEM_LOGS_COLS.LOGDATE.fieldname, alog.logDate)
                values.put(VIEWITEM_LOGS_COLS.USER.fieldname, alog.user)
                values.put(VIEWITEM_LOGS_COLS.DESCRIPTION.fieldname, alog.description)
                // Seconds since the epoch, cut to Int: 1,700,000,000,123 ms becomes 1,700,000,000.
                // A lastUpdate of 0 or below is replaced by this value, and a positive one is
                // stored as given.
                val usedLastUpdate = System.currentTimeMillis() / 1000
                values.put(
                    VIEWITEM_LOGS_COLS.LAST_UPDATE.fieldname,
                    if (alog.lastUpdate > 0) alog.lastUpdate else usedLastUpdate.toInt()
                )


                // The row ID returned by insert is not checked, so only a thrown exception makes
                // this method return false.
                db.insert(VIEWITEM_LOGS.tablename, null, values)
            } catch (e: Exception) {
                Log.d("Error", "Error while trying to add viewitemlog to database")
                return false
            }
            return true
        }

        /**
         * Rewrites every column of the row whose ID equals alog.id, including ticketId and unid,
         * so a caller changing one field such as isNew must pass the other values unchanged. The
         * count from update is not checked: true comes back even when no row matched, and false
         * only when an exception is thrown.
         */
        fun updateLog(alog: ViewItemLog): Boolean {
            val db = DBHelper.getInstance()?.writableDatabase ?: return true

            try {
                val values = ContentValues()
                values.put(VIEWITEM_LOGS_COLS.TICKETID.fieldname, alog.ticketId)
                values.put(VIEWITEM_LOGS_COLS.UNID.fieldname, alog.unid)
                values.put(VIEWITEM_LOGS_COLS.ISNEW.fieldname, if (alog.isNew) 1 else 0)
                values.put(VIEWITEM_LOGS_COLS.LOGDATE.fieldname, alog.logDate)
                values.put(VIEWITEM_LOGS_COLS.USER.fieldname, alog.user)
                values.put(VIEWITEM_LOGS_COLS.DESCRIPTION.fieldname, alog.description)
                val usedLastUpdate = System.currentTimeMillis() / 1000
                values.put(
                    VIEWITEM_LOGS_COLS.LAST_UPDATE.fieldname,
                    if (alog.lastUpdate > 0) alog.lastUpdate else usedLastUpdate.toInt()
                )

                db.update(
                    VIEWITEM_LOGS.tablename,
                    values,
                    "${VIEWITEM_LOGS_COLS.ID.fieldname} = ?",
                    arrayOf(alog.id.toString())
                )
            } catch (e: Exception) {
                Log.d("Error", "Error while trying to update viewitemlog to database")
                return false
            }
            return true
        }

        /**
         * Deletes every row of the table regardless of ticket. Returns true on success or when
         * there is no DBHelper instance, and false if execSQL throws.
         */
        fun clearAll(): Boolean {
            val db = DBHelper.getInstance()?.writableDatabase ?: return true

            try {
                db.execSQL("DELETE FROM ${VIEWITEM_LOGS.tablename}")
            } catch (e: Exception) {
                Log.d("Error", "Error while trying to delete viewitemlog to database")
                return false
            }
            return true
        }

        /**
         * Returns a List copy of all rows for one ticket, in the order the query yields them. The
         * table and column names are formatted into the SQL, while ticketId is bound as an
         * argument. If reading a row throws, the rows read so far are still returned, and the
         * finally block closes the cursor.
         */
        fun getLogs(ticketId: String): List<ViewItemLog> {
            val logs = mutableListOf<ViewItemLog>()
            val selectQuery = "SELECT * FROM %s WHERE %s=?"
            val db = DBHelper.getInstance()?.readableDatabase ?: return logs.toList()
            val cursor = db.rawQuery(String.format(selectQuery, VIEWITEM_LOGS.tablename, VIEWITEM_LOGS_COLS.TICKETID.fieldname), arrayOf(ticketId))
            try {
                if (cursor.moveToFirst()) {
                    do {
                        val id = cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.ID.fieldname))
                        val ticketId =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.TICKETID.fieldname))
                        val unid =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.UNID.fieldname))
                        // addLog and updateLog store ISNEW as 1 or 0, and any value other than 1
                        // reads back as false.
                        val isNew =
                            cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.ISNEW.fieldname)) == 1
                        val logDate =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.LOGDATE.fieldname))
                        val user =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.USER.fieldname))
                        val description =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.DESCRIPTION.fieldname))
                        // Read as Int to match the whole seconds that addLog and updateLog write.
                        val lastUpadted =
                            cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.LAST_UPDATE.fieldname))

                        logs.add(ViewItemLog(id, ticketId, unid, isNew, logDate, user, description, lastUpadted))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                Log.d("Error", "Error while trying to get viewitemlogs by database")
            } finally {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            }

            return logs.toList()
        }

        /**
         * Uses the same row mapping as getLogs, but the query also requires ISNEW to be 1. Rows
         * written by addLogs, which stores isNew false, are therefore left out until a later write
         * sets the flag to 1.
         */
        fun getNewLogs(ticketId: String): List<ViewItemLog> {
            val logs = mutableListOf<ViewItemLog>()
            val selectQuery = "SELECT * FROM %s WHERE (%s=?) AND (%s=1)"
            val db = DBHelper.getInstance()?.readableDatabase ?: return logs.toList()
            val cursor = db.rawQuery(String.format(selectQuery, VIEWITEM_LOGS.tablename, VIEWITEM_LOGS_COLS.TICKETID.fieldname, VIEWITEM_LOGS_COLS.ISNEW.fieldname), arrayOf(ticketId))
            try {
                if (cursor.moveToFirst()) {
                    do {
                        val id = cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.ID.fieldname))
                        val ticketId =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.TICKETID.fieldname))
                        val unid =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.UNID.fieldname))
                        val isNew =
                            cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.ISNEW.fieldname)) == 1
                        val logDate =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.LOGDATE.fieldname))
                        val user =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.USER.fieldname))
                        val description =
                            cursor.getString(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.DESCRIPTION.fieldname))
                        val lastUpadted =
                            cursor.getInt(cursor.getColumnIndex(VIEWITEM_LOGS_COLS.LAST_UPDATE.fieldname))

                        logs.add(ViewItemLog(id, ticketId, unid, isNew, logDate, user, description, lastUpadted))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                Log.d("Error", "Error while trying to get viewitemlogs by database")
            } finally {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            }

            return logs.toList()
        }

        /**
         * Unlike addLog and updateLog, this returns false when there is no DBHelper instance, and
         * true only when at least one row was deleted. The where clause names the id column
         * directly, and exceptions from delete are not caught here.
         */
        fun removeLog(id: String): Boolean {
            val db: SQLiteDatabase = DBHelper.getInstance()?.writableDatabase ?: return false
            val whereClause = "id=?"
            return db.delete(VIEWITEM_LOGS.tablename, whereClause, arrayOf(id)) > 0
        }


        /**
         * Deletes every log of one ticket. Returns false when no row matched or there is no
         * DBHelper instance.
         */
        fun removeLogByTicketId(ticketId: String): Boolean {
            val db: SQLiteDatabase = DBHelper.getInstance()?.writableDatabase ?: return false
            return db.delete(
                VIEWITEM_LOGS.tablename, "${VIEWITEM_LOGS_COLS.TICKETID.fieldname}=?",
                arrayOf(ticketId)
            ) > 0
        }
    }

    /**
     * One row of the table. Only isNew is mutable, so a caller can flip the flag on a row it has
     * read before passing it to updateLog. Entries built by addLogs carry id 0.
     */
    data class ViewItemLog(
        val id: Int,
        val ticketId: String,
        val unid: String,
        var isNew: Boolean,
        val logDate: String,
        val user: String,
        val description: String,
        val lastUpdate: Int
    )
}
