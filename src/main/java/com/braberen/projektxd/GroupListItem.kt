/*
 * Header row that opens a group in the main list; it never shows a menu, and setShowMenu does
 * nothing.
 */
package com.braberen.projektxd

class GroupListItem(val groupTitle: String): MainListItem() {
    override fun getType(): Int {
        return TYPE_GROUP
    }

    override fun isShowMenu(): Boolean {
        return false
    }

    override fun setShowMenu(showMenu: Boolean) {

    }
}
