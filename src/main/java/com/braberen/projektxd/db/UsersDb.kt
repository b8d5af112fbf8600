/*
 * Keeps the local users table through the shared DBHelper: inserting users, listing them with or
 * without the root account, looking one up by id, unid or username, and emptying the table. The
 * three public lookups all go through _getUser, which picks its WHERE column from the first
 * non-null argument and returns the first matching row. Each call fetches a fresh readable or
 * writable database from DBHelper.getInstance() and does nothing when that is null. Failures
 * inside the try blocks are logged and become false, null or an empty list.
 */
package com.braberen.projektxd.db

import android.content.ContentValues
import android.util.Log

class UsersDb {
    /**
     * last_update defaults to 0, which addUser replaces with the current epoch seconds.
     */
    data class User(
        val id: Int,
        val unid: String,
        val username: String,
        val last_update: Int = 0)

    companion object {
        /**
         * Inserts one user; the insert result is not checked, so true means only that no exception
         * was thrown.
         */
        fun addUser(user: User): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    val cv = ContentValues()

                    cv.put(DatabaseSchema.USERS_COLS.UNID.fieldname, user.unid)
                    cv.put(DatabaseSchema.USERS_COLS.USERNAME.fieldname, user.username)

                    // Without a given timestamp the current time (in seconds) is stored
                    var last_update = (System.currentTimeMillis() / 1000).toInt()
                    // Example: last_update 0 stores the current epoch seconds, while a value such
                    // as 1234 is stored unchanged.
                    if (user.last_update != 0)
                        last_update = user.last_update

                    cv.put(DatabaseSchema.USERS_COLS.LAST_UPDATE.fieldname, last_update)

                    db.insert(DatabaseSchema.USERS.tablename, null, cv)

                    return true
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to add user to database")
                }
            }

            return false
        }

        /**
         * Returns all users; by default rows whose username is root are left out, and withRoot =
         * true drops that filter. An empty table, a missing helper or a read error gives an empty
         * list, though rows read before an error are kept.
         */
        fun getUsers(withRoot: Boolean = false): List<User> {
            val items = ArrayList<User>()

            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                // root is written into the SQL text as a quoted literal rather than bound, which
                // is why rawQuery gets null arguments below.
                var query = String.format("SELECT * FROM %s WHERE %s<>'%s'",
                    DatabaseSchema.USERS.tablename,
                    DatabaseSchema.USERS_COLS.USERNAME, "root")

                if (withRoot)
                    query = String.format("SELECT * FROM %s",
                        DatabaseSchema.USERS.tablename)

                val cur = db.rawQuery(query, null)

                try {
                    if (cur.moveToFirst()) {
                        // The do/while reads the current row before advancing, so a one-row result
                        // still yields one user.
                        do {
                            val id = cur.getInt(cur.getColumnIndex(DatabaseSchema.USERS_COLS.ID.fieldname))
                            val unid = cur.getString(cur.getColumnIndex(DatabaseSchema.USERS_COLS.UNID.fieldname))
                            val username = cur.getString(cur.getColumnIndex(DatabaseSchema.USERS_COLS.USERNAME.fieldname))
                            val last_update = cur.getInt(cur.getColumnIndex(DatabaseSchema.USERS_COLS.LAST_UPDATE.fieldname))

                            items.add(User(id, unid, username, last_update))
                        } while (cur.moveToNext())
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get users by database")
                } finally {
                    if (cur != null && !cur.isClosed)
                        cur.close()
                }
            }

            // toList copies the collected users into a read-only List for the caller.
            return items.toList()
        }

        /**
         * Priority is id, then unid, then username: with id = 5 and username "a", only id is used.
         * Returns the first matching row, or null on no match or a read error.
         */
        private fun _getUser(id: Int?, unid: String?, username: String?): User? {
            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                var query : String? = null
                var args : Array<String>? = null

                if (id != null) {
                    query = String.format("SELECT * FROM %s WHERE %s = ?",
                        DatabaseSchema.USERS.tablename,
                        DatabaseSchema.USERS_COLS.ID.fieldname)
                    args = arrayOf(id.toString())
                } else if (unid != null) {
                    query = String.format("SELECT * FROM %s WHERE %s = ?",
                        DatabaseSchema.USERS.tablename,
                        DatabaseSchema.USERS_COLS.UNID.fieldname)
                    args = arrayOf(unid)
                } else if (username != null) {
                    query = String.format("SELECT * FROM %s WHERE %s = ?",
                        DatabaseSchema.USERS.tablename,
                        DatabaseSchema.USERS_COLS.USERNAME.fieldname)
                    args = arrayOf(username)
                }

                // Reached only when all three arguments are null; the public wrappers always pass
                // one, and because this throw sits outside the try it reaches the caller.
                if (query == null)
                    throw Exception("Query is empty, wrong parameters to get user by database")

                val cur = db.rawQuery(query, args)

                try {
                    if (cur.moveToFirst()) {
                        // These locals shadow the parameters, so from here on id, unid and
                        // username hold the row's values.
                        val id = cur.getInt(cur.getColumnIndex(DatabaseSchema.USERS_COLS.ID.fieldname))
                        val unid = cur.getString(cur.getColumnIndex(DatabaseSchema.USERS_COLS.UNID.fieldname))
                        val username = cur.getString(cur.getColumnIndex(DatabaseSchema.USERS_COLS.USERNAME.fieldname))
                        val last_update = cur.getInt(cur.getColumnIndex(DatabaseSchema.USERS_COLS.LAST_UPDATE.fieldname))

                        return User(id, unid, username, last_update)
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get users by database")
                } finally {
                    if (cur != null && !cur.isClosed)
                        cur.close()
                }
            }

            return null
        }

        /**
         * The Int id is bound as its decimal string, for example 5 becomes "5".
         */
        fun getUser(id: Int): User? {
            return _getUser(id, null, null)
        }

        fun getUserByUnid(unid: String): User? {
            return _getUser(null, unid, null)
        }

        fun getUserByUsername(username: String): User? {
            return _getUser(null, null, username)
        }

        /**
         * Deletes every user, root included; returns false only when the delete throws, and the
         * roles table is not touched.
         */
        fun clearAll(): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    db.execSQL("DELETE FROM " + DatabaseSchema.USERS.tablename)
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to delete users to database")
                    return false
                }
            }

            return true
        }

        fun removeUsers(): Boolean {
            return true
        }
    }
}
