/*
 * On a swipe, moves one tab right: it raises the shared MainList._selectedTab, selects that tab in
 * the TabLayout, then reloads its data within the list's lifecycle scope.
 */
package com.braberen.projektxd

import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

class SwipeRightToLeftAction(
    private val list: MainList,
    private val tabLayout: TabLayout,
) : () -> Unit {
    override fun invoke(): Unit {
        // Index 2 is the ceiling, so swiping on that tab is ignored.
        if (MainList._selectedTab < 2) {
            MainList._selectedTab++
            tabLayout.getTabAt(MainList._selectedTab)?.select()
            list.lifecycleScope.launch {
                list._loadDataForTab(tabPosition = MainList._selectedTab, view = list.requireView())
            }
        }
    }
}
