/*
 * Once a sync reports ready, it relaunches loading of the currently selected tab's data into the
 * stored view within the list's lifecycle scope.
 */
package com.braberen.projektxd

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SyncReadyCallback(
    private val list: MainList,
    private val frag: View,
) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        list.lifecycleScope.launch {
            list._loadDataForTab(tabPosition = MainList._selectedTab, view = frag)
        }
    }
}
