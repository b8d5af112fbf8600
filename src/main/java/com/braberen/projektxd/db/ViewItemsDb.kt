/*
 * Keeps a flat local copy of view items in the VIEWITEMS table, reached through the shared
 * DBHelper singleton. Two enums turn the collection type and list name into the strings stored in
 * their columns, and getByStr turns them back. The action and ticket overloads of addViewItem
 * convert API entries through ContentListItem, set the collection type and list, then hand off to
 * addViewItem(ViewItem). The readers rebuild ViewItem rows by column name. Each operation first
 * asks DBHelper.getInstance() for the helper and touches no database when it returns null.
 */
package com.braberen.projektxd.db

import android.content.ContentValues
import android.util.Log
import com.braberen.projektxd.ContentListItem
import com.braberen.projektxd.api.EvaluationTodoActionEntry
import com.braberen.projektxd.api.EvaluationTodoTicketEntry

/**
 * Holds only nested types and a companion object, so callers use it as a namespace, for example
 * ViewItemsDb.getViewItems(...), and never create an instance.
 */
class ViewItemsDb {

    /**
     * Each constant carries the exact string written to the COLLECTIONTYPE column, so renaming a
     * type string leaves rows that are already stored unreadable as that type.
     */
    enum class ViewItemCollectionType(val type: String) {
        TICKET("ticket"),
        ACTION("action");

        companion object {
            // Falls back to TICKET when no type matches
            fun getByStr(atype: String): ViewItemCollectionType {
                var retType = TICKET
                // Every constant is compared and the last match wins; because the strings are
                // distinct, at most one matches. The comparison is case-sensitive: "action" gives
                // ACTION, but "Action" stays at TICKET.
                ViewItemCollectionType.values().map { t ->
                    if (t.type == atype) retType = t
                }
                return retType
            }
        }
    }

    /**
     * Each constant's string is what the LISTNAME column stores. INPROGRESS_AND_PENDING also works
     * as a selector: getViewItems expands it into a query for both the inprogress and pending
     * rows.
     */
    enum class ViewItemList(val listname: String) {
        INPROGRESS("inprogress"),
        PENDING("pending"),
        REMINDER("reminder"),
        FINISHED("finished"),
        INPROGRESS_AND_PENDING("inprogress_and_pending");

        companion object {
            // Falls back to INPROGRESS when no list matches
            fun getByStr(alistname: String): ViewItemList {
                var retList = INPROGRESS
                // Uses the same last-match, case-sensitive scan as the collection type. For
                // example, "pending" gives PENDING, while "Pending" or any unknown name stays at
                // INPROGRESS.
                ViewItemList.values().map { t ->
                    if (t.listname == alistname) retList = t
                }
                return retList
            }
        }
    }

    /**
     * Mirrors one table row. Booleans are stored as 1 or 0 and the enums as their strings. The id
     * is set by the database: inserts never write it, and updates use it only as the key. A
     * lastUpdate of zero or less means the write stamps the current time in seconds.
     */
    data class ViewItem(
            val id: Int,
            var unid: String,
            var isNew: Boolean,
            var collectionType: ViewItemCollectionType,
            var itemname: String,
            var description: String,
            var isPrivate: Boolean,
            var delegate: String,
            var resubmissionOn: String,
            var project: String,
            var priority: String,
            var finishedOn: String,
            var owner: String,
            var list: ViewItemList,
            var progressgroup: String,
            var level: Int,
            var lastUpdate: Int
            )

    /**
     * Gathers every table operation. The methods share no state beyond the DBHelper singleton, so
     * they can be called in any order.
     */
    companion object {
        /**
         * Returns false only when execSQL throws. It also returns true when no DBHelper instance
         * exists and nothing was deleted.
         */
        fun clearAll(): Boolean {
            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.writableDatabase
                try {
                    // The statement has no WHERE clause, so it removes every row in the table,
                    // including new items and items in every list.
                    val query =  "DELETE FROM %s".format(
                            DatabaseSchema.VIEWITEMS.tablename
                    )
                    db.execSQL(query)
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to delete viewitem to database")
                    return false
                }
            }
            return true
        }

        /**
         * Builds the row from an action entry through ContentListItem.getItemBy and toViewItem. It
         * then overrides the collection type and list with the caller's values, so whatever
         * toViewItem set for those two fields is discarded.
         */
        fun addViewItem(item: EvaluationTodoActionEntry, acollectionType: ViewItemCollectionType, alistname: ViewItemList): Boolean {
            val ci = ContentListItem.getItemBy(item)
            var viewItem = ci.toViewItem()
            viewItem.collectionType = acollectionType
            viewItem.list = alistname

            return addViewItem(viewItem)
        }

        /**
         * Does the same for a ticket entry: it converts the entry, stamps the caller's collection
         * type and list, and returns the result of addViewItem(ViewItem).
         */
        fun addViewItem(item: EvaluationTodoTicketEntry, acollectionType: ViewItemCollectionType, alistname: ViewItemList): Boolean {
            val ci = ContentListItem.getItemBy(item)
            var viewItem = ci.toViewItem()
            viewItem.collectionType = acollectionType
            viewItem.list = alistname

            return addViewItem(viewItem)
        }

        /**
         * Writes every column except ID, so the database assigns the key. True means no exception
         * was thrown, which includes the case where no DBHelper exists. The return value of insert
         * is not looked at.
         */
        fun addViewItem(item: ViewItem): Boolean {
            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.writableDatabase
                try {
                    val values = ContentValues().apply {
                        put(DatabaseSchema.VIEWITEMS_COLS.UNID.fieldname, item.unid)
                        // Booleans go in as 1 or 0. The readers test for == 1, so any other stored
                        // value reads back as false.
                        put(DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname, if (item.isNew) 1 else 0)
                        // The enum is stored as its string, and readers turn it back with
                        // ViewItemCollectionType.getByStr.
                        put(DatabaseSchema.VIEWITEMS_COLS.COLLECTIONTYPE.fieldname, item.collectionType.type)
                        put(DatabaseSchema.VIEWITEMS_COLS.ITEMNAME.fieldname, item.itemname)
                        put(DatabaseSchema.VIEWITEMS_COLS.DESCRIPTION.fieldname, item.description)
                        put(DatabaseSchema.VIEWITEMS_COLS.ISPRIVATE.fieldname, if (item.isPrivate) 1 else 0)
                        put(DatabaseSchema.VIEWITEMS_COLS.DELEGATE.fieldname, item.delegate)
                        put(DatabaseSchema.VIEWITEMS_COLS.RESUBMISSIONON.fieldname, item.resubmissionOn)
                        put(DatabaseSchema.VIEWITEMS_COLS.PROJECT.fieldname, item.project)
                        put(DatabaseSchema.VIEWITEMS_COLS.PRIORITY.fieldname, item.priority)
                        put(DatabaseSchema.VIEWITEMS_COLS.FINISHEDON.fieldname, item.finishedOn)
                        put(DatabaseSchema.VIEWITEMS_COLS.OWNER.fieldname, item.owner)
                        put(DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname, item.list.listname)
                        put(DatabaseSchema.VIEWITEMS_COLS.PROGRESSGROUP.fieldname, item.progressgroup)
                        put(DatabaseSchema.VIEWITEMS_COLS.LEVEL.fieldname, item.level)

                        // The current time is converted to seconds so it fits in an Int. For
                        // example, 1,234,567,890,123 ms becomes 1,234,567,890 s. An item with
                        // lastUpdate 500 keeps 500, while one with 0 gets that current value.
                        val now = System.currentTimeMillis() / 1000
                        put(DatabaseSchema.VIEWITEMS_COLS.LAST_UPDATE.fieldname,
                                if(item.lastUpdate > 0) item.lastUpdate else now.toInt()
                        )
                    }
                    // Builds the row from the ContentValues above. The null second argument is the
                    // nullColumnHack, which only matters for an empty values set and never applies
                    // here.
                    db.insert(DatabaseSchema.VIEWITEMS.tablename, null, values)
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to add viewitem to database")
                    return false
                }
            }
            return true
        }

        /**
         * Selects the rows whose LISTNAME equals the list's string, in whatever order the query
         * returns them, since there is no ORDER BY. It returns an empty list when there is no
         * DBHelper or when the first row fails to read.
         */
        fun getViewItems(owner: String, list: ViewItemList): List<ViewItem> {
            var items: MutableList<ViewItem> = mutableListOf()

            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.readableDatabase
                var query =  "SELECT * FROM %s WHERE (%s='%s')".format(
                        DatabaseSchema.VIEWITEMS.tablename,
                        DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname, list.listname
                )
                // The combined selector is replaced by an OR of inprogress and pending. Rows
                // stored with the literal string "inprogress_and_pending" therefore do not match
                // this query.
                if(list == ViewItemList.INPROGRESS_AND_PENDING) {
                    query =  "SELECT * FROM %s WHERE ((%s='%s') OR (%s='%s'))".format(
                            DatabaseSchema.VIEWITEMS.tablename,
                            DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname, ViewItemList.INPROGRESS.listname,
                            DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname, ViewItemList.PENDING.listname
                    )
                }
                // The values are already formatted into the query text, so no bind arguments are
                // passed.
                val cursor = db.rawQuery(query, null)
                try {
                    // An empty result makes moveToFirst return false, so the loop is skipped and
                    // the list stays empty.
                    if(cursor.moveToFirst()) {
                        do {
                            val id = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ID.fieldname))
                            val unid = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.UNID.fieldname))
                            val isNew = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname)) == 1
                            val collectionTypeStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.COLLECTIONTYPE.fieldname))
                            // A stored string that matches no collection type reads back as
                            // TICKET.
                            val collectionType = ViewItemCollectionType.getByStr(collectionTypeStr)
                            val itemname = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ITEMNAME.fieldname))
                            val description = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DESCRIPTION.fieldname))
                            val isPrivate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISPRIVATE.fieldname)) == 1
                            val delegate = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DELEGATE.fieldname))
                            val resubmissionOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.RESUBMISSIONON.fieldname))
                            val project = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROJECT.fieldname))
                            val priority = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PRIORITY.fieldname))
                            val finishedOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.FINISHEDON.fieldname))
                            val owner = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.OWNER.fieldname))
                            val listnameStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname))
                            // A stored list name that matches no list reads back as INPROGRESS.
                            val listname = ViewItemList.getByStr(listnameStr)
                            val progressgroup = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROGRESSGROUP.fieldname))
                            val level = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LEVEL.fieldname))
                            val lastUpdate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LAST_UPDATE.fieldname))

                            // The arguments are positional and must keep the data class's field
                            // order. Swapping two String fields here would compile and silently
                            // mix up the columns.
                            val item = ViewItem(id, unid, isNew, collectionType, itemname, description, isPrivate, delegate, resubmissionOn,
                                    project, priority, finishedOn, owner, listname, progressgroup, level, lastUpdate)

                            items.add(item)
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    // An exception part way through ends the loop. Rows already added stay in the
                    // list, which is still returned, so the caller may get a partial result with
                    // no error signal.
                    Log.d("Error", "Error while trying to get view items by database")
                } finally {
                    // The cursor is closed in finally, so it is released whether the loop ends
                    // normally or by exception.
                    if(cursor != null && !cursor.isClosed) cursor.close()
                }
            }
            // Returns a read-only copy, so callers cannot add to the list that was built here.
            return items.toList()
        }

        /**
         * Looks up a single row by primary key. It returns null when no row matches, when no
         * DBHelper exists, or when reading the row throws. For example, id 5 gives the query "...
         * WHERE <id column>='5'".
         */
        fun getViewItem(id: Int): ViewItem? {
            var item: ViewItem? = null

            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.readableDatabase
                val query =  "SELECT * FROM %s WHERE %s='%s'".format(
                        DatabaseSchema.VIEWITEMS.tablename,
                        DatabaseSchema.VIEWITEMS_COLS.ID.fieldname, id
                )
                val cursor = db.rawQuery(query, null)
                try {
                    // Only the first row is read, since the id is expected to pick out one row.
                    if(cursor.moveToFirst()) {
                        // This local shadows the id parameter and holds the value read from the
                        // row.
                        val id = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ID.fieldname))
                        val unid = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.UNID.fieldname))
                        val isNew = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname)) == 1
                        val collectionTypeStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.COLLECTIONTYPE.fieldname))
                        val collectionType = ViewItemCollectionType.getByStr(collectionTypeStr)
                        val itemname = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ITEMNAME.fieldname))
                        val description = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DESCRIPTION.fieldname))
                        val isPrivate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISPRIVATE.fieldname)) == 1
                        val delegate = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DELEGATE.fieldname))
                        val resubmissionOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.RESUBMISSIONON.fieldname))
                        val project = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROJECT.fieldname))
                        val priority = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PRIORITY.fieldname))
                        val finishedOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.FINISHEDON.fieldname))
                        val owner = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.OWNER.fieldname))
                        val listnameStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname))
                        val listname = ViewItemList.getByStr(listnameStr)
                        val progressgroup = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROGRESSGROUP.fieldname))
                        val level = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LEVEL.fieldname))
                        val lastUpdate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LAST_UPDATE.fieldname))

                        item = ViewItem(id, unid, isNew, collectionType, itemname, description, isPrivate, delegate, resubmissionOn,
                                project, priority, finishedOn, owner, listname, progressgroup, level, lastUpdate)
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get view item by database")
                } finally {
                    if(cursor != null && !cursor.isClosed) cursor.close()
                }
            }
            return item
        }

        /**
         * Overwrites every column except ID in the row whose ID equals item.id. It returns true
         * whenever no exception is thrown, even if no row matched and nothing changed.
         */
        fun updateViewItem(item: ViewItem): Boolean {
            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.writableDatabase
                try {
                    val values = ContentValues().apply {
                        put(DatabaseSchema.VIEWITEMS_COLS.UNID.fieldname, item.unid)
                        put(DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname, if (item.isNew) 1 else 0)
                        put(DatabaseSchema.VIEWITEMS_COLS.COLLECTIONTYPE.fieldname, item.collectionType.type)
                        put(DatabaseSchema.VIEWITEMS_COLS.ITEMNAME.fieldname, item.itemname)
                        put(DatabaseSchema.VIEWITEMS_COLS.DESCRIPTION.fieldname, item.description)
                        put(DatabaseSchema.VIEWITEMS_COLS.ISPRIVATE.fieldname, if (item.isPrivate) 1 else 0)
                        put(DatabaseSchema.VIEWITEMS_COLS.DELEGATE.fieldname, item.delegate)
                        put(DatabaseSchema.VIEWITEMS_COLS.RESUBMISSIONON.fieldname, item.resubmissionOn)
                        put(DatabaseSchema.VIEWITEMS_COLS.PROJECT.fieldname, item.project)
                        put(DatabaseSchema.VIEWITEMS_COLS.PRIORITY.fieldname, item.priority)
                        put(DatabaseSchema.VIEWITEMS_COLS.FINISHEDON.fieldname, item.finishedOn)
                        put(DatabaseSchema.VIEWITEMS_COLS.OWNER.fieldname, item.owner)
                        put(DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname, item.list.listname)
                        put(DatabaseSchema.VIEWITEMS_COLS.PROGRESSGROUP.fieldname, item.progressgroup)
                        put(DatabaseSchema.VIEWITEMS_COLS.LEVEL.fieldname, item.level)

                        // Follows the same rule as addViewItem. An item read back from the table
                        // keeps its stored lastUpdate, so updating it does not refresh the
                        // timestamp unless the caller first sets lastUpdate to 0.
                        val now = System.currentTimeMillis() / 1000
                        put(DatabaseSchema.VIEWITEMS_COLS.LAST_UPDATE.fieldname,
                                if(item.lastUpdate > 0) item.lastUpdate else now.toInt()
                        )
                    }
                    // The id is bound through the ? placeholder and selectionArgs rather than
                    // formatted into the clause.
                    val selection = "${DatabaseSchema.VIEWITEMS_COLS.ID.fieldname} = ?"
                    val selectionArgs = arrayOf(item.id.toString())
                    db.update(
                            DatabaseSchema.VIEWITEMS.tablename,
                            values,
                            selection,
                            selectionArgs
                    )
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to update view item to database")
                    return false
                }
            }
            return true
        }

        /**
         * Returns every row flagged ISNEW = 1, whatever its list or collection type. Empty
         * results, a missing DBHelper and read errors follow the same rules as getViewItems.
         */
        fun getNewViewItems(): List<ViewItem> {
            var items: MutableList<ViewItem> = mutableListOf()

            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.readableDatabase
                val query =  "SELECT * FROM %s WHERE (%s=1)".format(
                        DatabaseSchema.VIEWITEMS.tablename,
                        DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname
                )
                val cursor = db.rawQuery(query, null)
                try {
                    if(cursor.moveToFirst()) {
                        do {
                            val id = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ID.fieldname))
                            val unid = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.UNID.fieldname))
                            val isNew = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname)) == 1
                            val collectionTypeStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.COLLECTIONTYPE.fieldname))
                            val collectionType = ViewItemCollectionType.getByStr(collectionTypeStr)
                            val itemname = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ITEMNAME.fieldname))
                            val description = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DESCRIPTION.fieldname))
                            val isPrivate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.ISPRIVATE.fieldname)) == 1
                            val delegate = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.DELEGATE.fieldname))
                            val resubmissionOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.RESUBMISSIONON.fieldname))
                            val project = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROJECT.fieldname))
                            val priority = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PRIORITY.fieldname))
                            val finishedOn = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.FINISHEDON.fieldname))
                            val owner = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.OWNER.fieldname))
                            val listnameStr = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LISTNAME.fieldname))
                            val listname = ViewItemList.getByStr(listnameStr)
                            val progressgroup = cursor.getString(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.PROGRESSGROUP.fieldname))
                            val level = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LEVEL.fieldname))
                            val lastUpdate = cursor.getInt(cursor.getColumnIndex(DatabaseSchema.VIEWITEMS_COLS.LAST_UPDATE.fieldname))

                            val item = ViewItem(id, unid, isNew, collectionType, itemname, description, isPrivate, delegate, resubmissionOn,
                                    project, priority, finishedOn, owner, listname, progressgroup, level, lastUpdate)

                            items.add(item)
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to get new view items by database")
                } finally {
                    if(cursor != null && !cursor.isClosed) cursor.close()
                }
            }
            return items.toList()
        }

        /**
         * Counts the same ISNEW = 1 rows that getNewViewItems returns, so at the same moment it
         * equals that list's size. It returns 0 when no DBHelper exists or when the query throws.
         */
        fun countNewItems(): Int {
            var count = 0

            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.readableDatabase
                val query =  "SELECT COUNT(*) AS acount FROM %s WHERE (%s=1)".format(
                        DatabaseSchema.VIEWITEMS.tablename,
                        DatabaseSchema.VIEWITEMS_COLS.ISNEW.fieldname
                )
                val cursor = db.rawQuery(query, null)
                try {
                    if(cursor.moveToFirst()) {
                        // An aggregate COUNT without GROUP BY always returns exactly one row, and
                        // column 0 is the acount alias.
                        count = cursor.getInt(0)
                    }
                } catch (e: Exception) {
                    Log.d("Error", "Error while trying to count new view items by database")
                } finally {
                    if(cursor != null && !cursor.isClosed) cursor.close()
                }
            }

            return count
        }

        /**
         * Deletes by the column named literally "id", with the value passed as a string bind
         * argument. It returns true only when at least one row was removed, and false when none
         * matched or no DBHelper exists. The call is not wrapped in try, so exceptions from delete
         * reach the caller.
         */
        fun removeItem(id: String): Boolean {
            DBHelper.getInstance()?.let { dbhelper ->
                val db = dbhelper.writableDatabase
                val n = db.delete(DatabaseSchema.VIEWITEMS.tablename, "id=?", arrayOf(id))
                if(n > 0) {
                    return true
                }
            }
            return false
        }
    }
}
