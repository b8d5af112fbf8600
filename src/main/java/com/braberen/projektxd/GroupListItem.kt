package com.braberen.projektxd

class GroupListItem(val groupTitle: String): MainListItem() {
    override fun getType(): Int {
        return 21
    }

    override fun isShowMenu(): Boolean {
        return false
    }

    override fun setShowMenu(showMenu: Boolean) {

    }
}
