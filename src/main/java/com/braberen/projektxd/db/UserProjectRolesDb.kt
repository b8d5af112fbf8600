/*
 * Stores and reads a user's project roles in a local SQLite table through the shared DBHelper
 * instance. Every operation sits in the companion object, fetches a writable or readable database
 * from DBHelper on each call, and does nothing when getInstance() gives null. A row is identified
 * by a role unid together with a user unid, and countRoleByContext matches the context column
 * against a UserProjectRoleContext type string. Failures inside the try blocks are logged and
 * become false, null or 0 instead of being thrown.
 */
package com.braberen.projektxd.db

import android.content.ContentValues
import android.util.Log

class UserProjectRolesDb {
    /**
     * One row of the roles table; id is filled only when reading, since addRole never writes it,
     * and last_update holds seconds since the epoch, with 0 meaning "not set" on insert.
     */
    data class UserProjectRole(
        val id: Int,
        val userUnid: String,
        val unid: String,
        val name: String,
        val context: String,
        val last_update: Int)

    /**
     * Context values used for counting; type is the exact string compared with the context column.
     */
    enum class UserProjectRoleContext(val type: String) {
        EXT ("ext"),
        INT ("int")
    }

    companion object {
        /**
         * Inserts one row and returns true only when SQLite reports a new row id; an insert result
         * of -1, an exception or a missing DBHelper instance all give false.
         */
        fun addRole(role: UserProjectRole): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    val cv = ContentValues()

                    cv.put(DatabaseSchema.USER_PROJECT_ROLES_COLS.USER_UNID.fieldname, role.userUnid)
                    cv.put(DatabaseSchema.USER_PROJECT_ROLES_COLS.UNID.fieldname, role.unid)
                    cv.put(DatabaseSchema.USER_PROJECT_ROLES_COLS.ROLENAME.fieldname, role.name)
                    cv.put(DatabaseSchema.USER_PROJECT_ROLES_COLS.CONTEXT.fieldname, role.context)

                    // Without a given timestamp the current time (in seconds) is stored
                    var last_update = (System.currentTimeMillis() / 1000).toInt()
                    // Example: last_update 0 keeps the current epoch seconds, while a value such
                    // as 1234 is stored unchanged.
                    if (role.last_update != 0)
                        last_update = role.last_update

                    cv.put(DatabaseSchema.USER_PROJECT_ROLES_COLS.LAST_UPDATE.fieldname, last_update)

                    if (db.insert(DatabaseSchema.USER_PROJECT_ROLES.tablename, null, cv) == -1L) return false

                    return true
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to add user project role to database")
                }
            }

            return false
        }

        /**
         * Finds the role with this role unid for this user and builds it from the first matching
         * row; no match or a read error gives null.
         */
        fun getRoleByUnid(unid: String, userUnid: String): UserProjectRole? {
            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                val query = String.format("SELECT * FROM %s WHERE ((%s=?) AND (%s=?))",
                    DatabaseSchema.USER_PROJECT_ROLES.tablename,
                    DatabaseSchema.USER_PROJECT_ROLES_COLS.UNID.fieldname,
                    DatabaseSchema.USER_PROJECT_ROLES_COLS.USER_UNID)
                // Both values go in as bind arguments, not SQL text; the cursor opens before the
                // try, so the finally below closes it on every path, including the early return.
                val cur = db.rawQuery(query, arrayOf(unid, userUnid))

                try {
                    if (cur.moveToFirst()) {
                        // Columns are looked up by name, so the column order of SELECT * does not
                        // matter.
                        val id = cur.getInt(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.ID.fieldname))
                        val userUnid = cur.getString(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.USER_UNID.fieldname))
                        val unid = cur.getString(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.UNID.fieldname))
                        val name = cur.getString(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.ROLENAME.fieldname))
                        val context = cur.getString(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.CONTEXT.fieldname))
                        val last_update = cur.getInt(cur.getColumnIndex(DatabaseSchema.USER_PROJECT_ROLES_COLS.LAST_UPDATE.fieldname))

                        return UserProjectRole(id, userUnid, unid, name, context, last_update)
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get user project role by database")
                } finally {
                    if (cur != null && !cur.isClosed)
                        cur.close()
                }
            }

            return null
        }

        /**
         * Counts one user's rows in one context; no match, no database or a read error all give 0.
         */
        fun countRoleByContext(userUnid: String, context: UserProjectRoleContext): Int {
            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                val query = String.format("SELECT COUNT(*) AS acount FROM %s WHERE ((%s=?) AND (%s=?))",
                    DatabaseSchema.USER_PROJECT_ROLES.tablename,
                    DatabaseSchema.USER_PROJECT_ROLES_COLS.USER_UNID,
                    DatabaseSchema.USER_PROJECT_ROLES_COLS.CONTEXT)
                val cur = db.rawQuery(query, arrayOf(userUnid, context.type))

                try {
                    if (cur.moveToFirst())
                        // COUNT(*) always yields exactly one row, so column 0 holds the count.
                        return cur.getInt(0)
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to count user project role by database")
                } finally {
                    if (cur != null && !cur.isClosed)
                        cur.close()
                }
            }

            return 0
        }

        /**
         * Deletes the rows of every user at once; returns false only when the delete throws.
         */
        fun clearAll(): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    db.execSQL("DELETE FROM " + DatabaseSchema.USER_PROJECT_ROLES.tablename)
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to delete user project role to database")
                    return false
                }
            }

            return true
        }
    }
}
