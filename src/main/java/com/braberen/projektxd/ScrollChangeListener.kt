package com.braberen.projektxd

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScrollChangeListener(private val viewList: RecyclerView) :
    View.OnScrollChangeListener {
    override fun onScrollChange(
        view: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // A layout that changes the visible rows reports a scroll too, opening the menu among them;
        // only a list that really moves closes the menu.
        if (viewList.scrollState == RecyclerView.SCROLL_STATE_IDLE) return
        // Posted so the menu closes after this scroll callback; other adapter types are ignored.
        viewList.post {
            val adapter = viewList.adapter
            if (adapter is MainListAdapter) adapter.closeMenu()
        }
    }
}
