/*
 * Rebuilds a flat list for display by grouping content items under header items, either by
 * resubmission date or by progress group. Each method first collects items into an
 * insertion-ordered map. It then emits, for each key, one header followed by that key's items.
 * Items of other types, such as existing headers, are dropped.
 */
package com.braberen.projektxd.utils

import com.braberen.projektxd.ContentListItem
import com.braberen.projektxd.DateGroupListItem
import com.braberen.projektxd.GroupListItem
import com.braberen.projektxd.MainListItem
import com.braberen.projektxd.db.ViewItemsDb

class ViewItemUtil {
    companion object {
        fun sortViewItemsToDateGroupResumbissionOn(items: List<MainListItem>): List<MainListItem> {
            val tempGroupedItems = mutableMapOf<String, MutableList<ContentListItem>>()

            // Gruppiere die Elemente in der Zwischenstruktur
            items.forEach { listItem ->
                if (listItem.getType() == MainListItem.TYPE_CONTENT || listItem.getType() == MainListItem.TYPE_CONTENT_SMALL) {
                    val contentListItem = listItem as ContentListItem
                    // Items with no resubmission date share one group keyed by the empty string.
                    val date = contentListItem.resubmissionon ?: ""

                    // Aktualisiere die Liste der Elemente für das aktuelle Datum
                    tempGroupedItems.getOrPut(date) { mutableListOf() }.add(contentListItem)
                }
            }

            // Build new list with identified groups and MainListItems
            val groupedViewItems = mutableListOf<MainListItem>()
            // Groups appear in the order of their first item and keep the items' input order. For
            // example, A(d1), B(d2), C(d1) gives [header d1, A, C, header d2, B].
            tempGroupedItems.forEach { (date, groupItems) ->
                groupedViewItems.add(DateGroupListItem(date))
                groupItems.forEach { groupedViewItems.add(it) }
            }

            return groupedViewItems
        }

        fun sortViewItemsToGroup(items: List<MainListItem>, titleOpenNoneGrp: String, titleNoneGrp: String): List<MainListItem> {
            //Items grouped by progress group: [groupname]=[items]
            val tempGroupedItems = mutableMapOf<String, MutableList<ContentListItem>>()

            // Group items in temp/intermediate structure
            items.forEach { listItem ->
                if (listItem.getType() == MainListItem.TYPE_CONTENT || listItem.getType() == MainListItem.TYPE_CONTENT_SMALL) {
                    val contentListItem = listItem as ContentListItem
                    // Items without a progress group are split by list: pending items go under "<"
                    // + titleOpenNoneGrp + ">", and all others go under "<" + titleNoneGrp + ">".
                    val group = contentListItem.progressgroup.ifEmpty {
                        if(contentListItem.list == ViewItemsDb.ViewItemList.PENDING) {
                            "<"+titleOpenNoneGrp+">"
                        } else {
                            "<"+titleNoneGrp+">"
                        }
                    }

                    // Aktualisiere die Liste der Elemente für die aktuelle Gruppe
                    tempGroupedItems.getOrPut(group) { mutableListOf() }.add(contentListItem)
                }
            }

            val groupedViewItems = mutableListOf<MainListItem>()
            // Same header-then-items flattening as the date grouping, with one GroupListItem per
            // key.
            tempGroupedItems.forEach { (group, groupItems) ->
                groupedViewItems.add(GroupListItem(group))
                groupItems.forEach { groupedViewItems.add(it) }
            }

            return groupedViewItems
        }
    }
}
