/*
 * Header row that opens a date group in the main list; it never shows a menu, and setShowMenu does
 * nothing.
 */
package com.braberen.projektxd

class DateGroupListItem(val dateTitle: String): MainListItem() {
    override fun getType(): Int {
        return TYPE_DATEGROUP
    }

    override fun isShowMenu(): Boolean {
        return false
    }

    override fun setShowMenu(showMenu: Boolean) {

    }
}
