/*
 * Base for every main-list row. The type code picks the adapter's layout, and the menu flag marks
 * the row whose menu is open.
 */
package com.braberen.projektxd

abstract class MainListItem {


    abstract fun getType(): Int

    abstract fun isShowMenu(): Boolean

    abstract fun setShowMenu(showMenu: Boolean)

    companion object {
        const val TYPE_CONTENT = 1
        const val TYPE_CONTENT_SHOW_MENU = 2
        const val TYPE_CONTENT_SMALL = 3
        const val TYPE_DATEGROUP = 20
        const val TYPE_GROUP = 21
    }

}
