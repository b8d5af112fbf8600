/*
 * Decides whether a free-text search matches an item, together with its optional project, by
 * looking for every search word in their joined text.
 */
package com.braberen.projektxd.utils

import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.ViewItemsDb

class SearchUtil {
    companion object {
        /**
         * splits a word by the "space" chars, matches the given word with the item and / or project
         */
        fun isItem(search: String, item: ViewItemsDb.ViewItem, project: ProjectDb.Project?, caseSensitive: Boolean = false): Boolean {
            var searchable = ArrayList<String?>()
            if (item.collectionType == ViewItemsDb.ViewItemCollectionType.ACTION)
                // Action items get their level in front of the name, so searching a level number
                // can find them.
                searchable.add(item.level.toString() + " " + item.itemname)
            else
                searchable.add(item.itemname)
            searchable.add(item.description)
            if (project != null) {
                searchable.add(project.projectname)
                searchable.add(project.description)
            }

            // Split on single spaces; a double space yields an empty snippet, and indexOf("") is
            // 0, so it always matches.
            val snippets = (if (caseSensitive) search else search.lowercase()).split(" ")
            val itemsearchable = searchable.joinToString(" ").let {
                if (caseSensitive) it else it.lowercase()
            }
            var matches = 0
            for (snip in snippets) {
                if (itemsearchable.indexOf(snip) != -1) matches++
            }
            // Every snippet must occur somewhere: "foo bar" matches only when both "foo" and "bar"
            // appear, in any order or inside longer words.
            return matches == snippets.size
        }
    }
}
