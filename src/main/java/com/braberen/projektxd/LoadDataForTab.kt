/*
 * Builds the list for one tab of MainList and shows it in the RecyclerView. It reads view items
 * from ViewItemsDb for the tab index and drops those that fail the current search query. Each
 * remaining item becomes a ContentListItem with its project name and a display priority, and the
 * list is then sorted and grouped before a new MainListAdapter is attached. The shared _listTab is
 * cleared at the start, so it holds only the current tab's items afterwards. Exceptions are logged
 * and shown in an alert dialog instead of being thrown to the caller.
 */
package com.braberen.projektxd

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.braberen.projektxd.api.BufferStatus
import com.braberen.projektxd.api.Priority
import com.braberen.projektxd.api.ProjectCollectionType
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.utils.DialogUtil
import com.braberen.projektxd.utils.SearchUtil
import com.braberen.projektxd.utils.ViewItemUtil
import java.util.Locale

// Loads the items of the given tab, sorts and groups them and shows them in viewList.
internal suspend fun MainList._loadDataForTab(tabpos: Int, userid: String, viewList: RecyclerView, frag: View) {
    try {
        _listTab.clear()

        var dbviewItems = listOf<ViewItemsDb.ViewItem>()
        // A tabpos outside 0..2 leaves dbviewItems empty, so the tab shows only the empty header
        // from the else branch.
        when (tabpos) {
            0 -> { dbviewItems= ViewItemsDb.getViewItems(userid, ViewItemsDb.ViewItemList.INPROGRESS_AND_PENDING) }
            1 -> { dbviewItems= ViewItemsDb.getViewItems(userid, ViewItemsDb.ViewItemList.FINISHED) }
            2 -> { dbviewItems= ViewItemsDb.getViewItems(userid, ViewItemsDb.ViewItemList.REMINDER) }
        }

        dbviewItems.forEach {
            val project = ProjectDb.getProjectByUnid(it.project)

            // Filter if necessary
            if (_searchQuery != null && !SearchUtil.isItem(_searchQuery.toString(), it, project)) return@forEach

            val citem = ContentListItem.getItemBy(it)
            project?.let { p->
                citem.projectname = p.projectname
                // Only items with no priority of their own (null or DEFAULT) take one from the
                // project. Action projects map their buffer status to a priority, ticket projects
                // use their priority string, and other types leave viewPriority as it is.
                if (citem.priority == null || citem.priority == Priority.DEFAULT) {
                    when (p.collectiontype) {
                        ProjectCollectionType.ACTION.context -> {
                            val bufferStatusEnum = BufferStatus.getByStr(p.buffer)
                            citem.viewPriority = BufferStatus.toPriority(bufferStatusEnum)
                        }
                        ProjectCollectionType.TICKET.context ->
                            citem.viewPriority = Priority.getByStr(p.priority)
                    }
                }
            }


            // An empty progressgroup sorts before any non-empty one, so pending items come first
            // in tab 0.
            if (citem.list == ViewItemsDb.ViewItemList.PENDING) {
                citem.progressgroup = ""
            }

            _listTab.add(citem)
        }

        val sortedList = when (tabpos) {
            0 -> {
                // Items with a null viewPriority sort ahead of the others, because compareBy puts
                // null keys first.
                _listTab.sortWith(
                    compareBy<ContentListItem> { it.progressgroup }
                        .thenBy { it.viewPriority?.sortIndex }
                        .thenBy(nullsLast()) { it.projectname }
                        .thenBy { it.ticketname?.lowercase(Locale.getDefault()) }
                )

                // Only MainListItem entries go on to grouping; other ContentListItem subtypes are
                // dropped here.
                val listCIA = _listTab.filterIsInstance<MainListItem>().toMutableList<MainListItem>()
                ViewItemUtil.sortViewItemsToGroup(listCIA, getString(R.string.group_open_none), getString(R.string.group_none))
            }
            2 -> {
                // Sorting by resubmissionon first puts the items in date order before they are
                // split into date groups.
                _listTab.sortWith(
                    compareBy<ContentListItem> { it.resubmissionon }
                        .thenBy { it.viewPriority?.sortIndex }
                        .thenBy(nullsLast()) { it.projectname }
                        .thenBy { it.ticketname?.lowercase(Locale.getDefault()) }
                )

                val listCIA = _listTab.filterIsInstance<MainListItem>().toMutableList<MainListItem>()
                ViewItemUtil.sortViewItemsToDateGroupResumbissionOn(listCIA)

            }
            else -> {
                _listTab.sortWith(
                    compareBy<ContentListItem> { it.viewPriority?.sortIndex }
                        .thenBy(nullsLast()) { it.projectname }
                        .thenBy { it.ticketname?.lowercase(Locale.getDefault()) }
                )
                val listCIA = _listTab.filterIsInstance<MainListItem>().toMutableList<MainListItem>()
                // The finished tab is not grouped; a single GroupListItem with an empty label
                // heads the list.
                listCIA.add(0, GroupListItem(""))
                listCIA
            }
        }

        viewList.adapter = MainListAdapter(sortedList, frag.context)

    } catch (ex: Exception) {
        Log.e("Error-_loadDataForTab", ex.toString() + ex.stackTraceToString())
        // MainActivity.instance!! throws if no activity instance is set, and that exception
        // escapes this handler.
        DialogUtil.showAlertDialog(
            MainActivity.instance!!,
            getString(R.string.db_error),
            getString(R.string.db_error_item_load_msg)
        )
    }
}
