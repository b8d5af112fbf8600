/*
 * Keeps MainList._selectedTab in step with the TabLayout: each selection records the tab's
 * position, then reloads that tab's data into the stored view.
 */
package com.braberen.projektxd

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

class TabSelectedListener(
    private val list: MainList,
    private val frag: View,
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // The shared index is stored before the load starts, so the swipe actions step from
            // the newly chosen tab.
            MainList._selectedTab = it.position
            list.lifecycleScope.launch {
                list._loadDataForTab(tabPosition = it.position, view = frag)
            }
        }
    }

    /**
     * Unselecting or reselecting a tab does no work, so tapping the current tab never reloads it.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
