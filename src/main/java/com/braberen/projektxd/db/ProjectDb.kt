/*
 * Maps Project records to and from the projects table of the SQLite database reached through the
 * DBHelper singleton. Writes go through addProject and clearAll on the writable database. Reads
 * build a raw SELECT, walk the cursor, turn each row into a Project and close the cursor in a
 * finally block. The three single-project lookups all pass through one private query, which picks
 * its WHERE column by which argument is non-null. When DBHelper.getInstance() yields null, nothing
 * is queried or written, and exceptions inside the try blocks are logged with Log.d rather than
 * rethrown.
 */
package com.braberen.projektxd.db

import android.content.ContentValues
import android.util.Log

/**
 * Holds no state of its own: all access goes through the companion functions, and the row type is
 * nested here.
 */
class ProjectDb {
    /**
     * Row image of the projects table. id is only read back from the table and is never written by
     * addProject. buffer is nullable and round-trips as SQL NULL. last_update holds whole seconds,
     * and 0 tells addProject to stamp the current time.
     */
    data class Project(
        val id: Int,
        val unid: String,
        val projectname: String,
        val description: String,
        val buffer: Int?,
        val collectiontype: String,
        val priority: String,
        val last_update: Int

    )

    companion object {
        /**
         * Inserts one row built from the given project. Returns true once the insert call has run,
         * and false if building or inserting throws or no helper is available.
         */
        fun addProject(project: Project): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    val values = ContentValues()
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.UNID.fieldname,
                        project.unid
                    )
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.PROJECTNAME.fieldname,
                        project.projectname
                    )
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.DESCRIPTION.fieldname,
                        project.description
                    )
                    // A null buffer is stored as SQL NULL, which the readers turn back into null
                    // by checking isNull.
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.BUFFER.fieldname,
                        project.buffer
                    )
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.COLLECTION_TYPE.fieldname,
                        project.collectiontype
                    )
                    values.put(
                        DatabaseSchema.PROJECTS_COLS.PRIORITY.fieldname,
                        project.priority
                    )

                    // Set the current date as the update time
                    val currentTimeSeconds = (System.currentTimeMillis() / 1000).toInt()
                    // 0 counts as unset. For example, with currentTimeMillis at 1,234,567 the row
                    // gets 1,234 seconds. Any non-zero last_update, negative ones included, is
                    // kept as given.
                    val timeProjectToAdd =
                        if (project.last_update != 0) project.last_update else currentTimeSeconds

                    values.put(
                        DatabaseSchema.PROJECTS_COLS.LAST_UPDATE.fieldname,
                        timeProjectToAdd
                    )

                    db.insert(DatabaseSchema.PROJECTS.tablename, null, values)
                    return true
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to add project to database")
                    return false
                }

            }
            return false
        }

        /**
         * Loads every row of the projects table in cursor order. Returns an empty list when no
         * helper exists or the table is empty. If a row throws during conversion, the error is
         * logged and the rows collected before it are still returned.
         */
        fun getProjects(): List<Project> {
            val out = ArrayList<Project>()

            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                val selectQuery =
                    String.format("SELECT * FROM %s", DatabaseSchema.PROJECTS.tablename)

                val cursor = db.rawQuery(selectQuery, null)
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            val id =
                                cursor.getInt(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.ID.fieldname))
                            val unid =
                                cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.UNID.fieldname))
                            val projectname =
                                cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.PROJECTNAME.fieldname))
                            val description =
                                cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.DESCRIPTION.fieldname))
                            val bufferIndex =
                                cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.BUFFER.fieldname)
                            // Checking isNull first keeps an empty buffer as null rather than the
                            // 0 that getInt would give.
                            val buffer =
                                if (cursor.isNull(bufferIndex)) null else cursor.getInt(
                                    bufferIndex
                                )
                            val collectiontype =
                                cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.COLLECTION_TYPE.fieldname))
                            val priority =
                                cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.PRIORITY.fieldname))
                            val last_update =
                                cursor.getInt(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.LAST_UPDATE.fieldname))

                            out.add(
                                Project(
                                    id,
                                    unid,
                                    projectname,
                                    description,
                                    buffer,
                                    collectiontype,
                                    priority,
                                    last_update
                                )
                            )
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get projects by database")
                } finally {
                    if (!cursor.isClosed)
                        cursor.close()
                }


            }
            // toList hands back a separate List, so later changes to the local ArrayList cannot
            // reach callers.
            return out.toList()
        }

        /**
         * Shared lookup behind the three public getters. The search key is chosen in order: id,
         * then unid, then projectname. With (null, "abc", "x") the query filters on the unid
         * column and binds "abc". Only the first matching row becomes the result. No match, no
         * helper, or a logged cursor error all yield null.
         */
        private fun _getProject(id: Int?, unid: String?, projectname: String?): Project? {
            var out: Project? = null
            DBHelper.getInstance()?.let {
                val db = it.readableDatabase

                // Passing all three arguments as null throws here, before the try block, so that
                // exception reaches the caller unlogged. The public getters always supply exactly
                // one non-null value.
                val selectQuery =
                    // GET USING ID
                    id?.let { _ ->
                        String.format(
                            "SELECT * FROM %s WHERE %s = ?",
                            DatabaseSchema.PROJECTS.tablename,
                            DatabaseSchema.PROJECTS_COLS.ID.fieldname
                        )
                    }
                        ?: // GET USING UNID
                        unid?.let { _ ->
                            String.format(
                                "SELECT * FROM %s WHERE %s = ?",
                                DatabaseSchema.PROJECTS.tablename,
                                DatabaseSchema.PROJECTS_COLS.UNID.fieldname
                            )
                        }
                        ?: // GET USING PROJECTNAME
                        projectname?.let { _ ->
                            String.format(
                                "SELECT * FROM %s WHERE %s = ?",
                                DatabaseSchema.PROJECTS.tablename,
                                DatabaseSchema.PROJECTS_COLS.PROJECTNAME.fieldname
                            )
                        }
                        ?: throw Exception("Query is empty, wrong parameters to get project by database")

                // Value bound to the placeholder, matching the column chosen above
                val selectArgs = arrayOf(id?.toString() ?: unid ?: projectname.orEmpty())

                // selectArgs uses the same null order as the query, so the bound value always
                // matches the chosen column. Binding through ? keeps the value out of the SQL
                // text.
                val cursor = db.rawQuery(selectQuery, selectArgs)
                try {
                    if (cursor.moveToFirst()) {
                        // These locals shadow the parameters. From here on, id, unid and
                        // projectname are the stored values, not the search keys.
                        val id =
                            cursor.getInt(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.ID.fieldname))
                        val unid =
                            cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.UNID.fieldname))
                        val projectname =
                            cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.PROJECTNAME.fieldname))
                        val description =
                            cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.DESCRIPTION.fieldname))
                        val bufferIndex =
                            cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.BUFFER.fieldname)
                        val buffer =
                            if (cursor.isNull(bufferIndex)) null else cursor.getInt(bufferIndex)
                        val collectiontype =
                            cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.COLLECTION_TYPE.fieldname))
                        val priority =
                            cursor.getString(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.PRIORITY.fieldname))
                        val last_update =
                            cursor.getInt(cursor.getColumnIndex(DatabaseSchema.PROJECTS_COLS.LAST_UPDATE.fieldname))

                        out = Project(
                            id,
                            unid,
                            projectname,
                            description,
                            buffer,
                            collectiontype,
                            priority,
                            last_update
                        )
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get project by database")
                } finally {
                    // Closing in finally releases the cursor whether the row was read, was absent
                    // or failed to convert.
                    if (!cursor.isClosed)
                        cursor.close()
                }


            }
            return out
        }

        fun getProject(id: Int): Project? {
            return _getProject(id, null, null)
        }

        fun getProjectByUnid(unid: String): Project? {
            return _getProject(null, unid, null)
        }

        /**
         * Matches the given username against the projectname column and returns the first such
         * row, or null.
         */
        fun getProjectByUsername(username: String): Project? {
            return _getProject(null, null, username)
        }

        /**
         * Deletes all project rows but keeps the table itself. Returns false only when the DELETE
         * statement throws. Otherwise it returns true, including when no helper is available and
         * nothing is deleted.
         */
        fun clearAll(): Boolean {
            DBHelper.getInstance()?.let {
                val db = it.writableDatabase

                try {
                    db.execSQL("DELETE FROM ${DatabaseSchema.PROJECTS.tablename}")
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to delete projects to database")
                    return false
                }

            }
            return true
        }

    }
}
