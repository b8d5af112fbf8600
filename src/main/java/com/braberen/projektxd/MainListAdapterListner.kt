/*
 * Receives edit requests from the main list, with the tapped item and its position.
 */
package com.braberen.projektxd

interface MainListAdapterListner {
    fun onClickEdit(item: ContentListItem, position: Int)
}
