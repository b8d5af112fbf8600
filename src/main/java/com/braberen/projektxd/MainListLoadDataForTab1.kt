package com.braberen.projektxd

import android.view.View
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import com.braberen.projektxd.db.ViewItemLogsDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Rebuilds the tab's list from the recently viewed logs, and again on every database change.
 */
class MainListLoadDataForTab1(
    private val list: MainList,
    private val tabPos: Int,
    private val userId: String,
    private val viewList: RecyclerView,
    private val frag: View,
) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        // LiveData.observe must be called on the main thread, hence Dispatchers.Main.
        scope.launch(Dispatchers.Main) {
            class MainListLoadDataForTab12(
                private val list: MainList,
                private val tabPos: Int,
                private val userId: String,
                private val frag: View,
            ) {
                fun invoke2(it: List<ViewItemLogsDb.ViewItemLog>) {
                    // Ignore results that arrive after the user switched to another tab
                    if (MainList._selectedTab != tabPos) return
                    // Newest log first, one entry per clicked item
                    val sorted =
                        it.sortedByDescending { viewItemLog -> viewItemLog.logDate }
                            .distinctBy { viewItemLog -> viewItemLog.itemClicked }
                    // loadedItems keeps newest-first order, before favorites are moved up.
                    list.loadedItems = sorted.map { viewItemLog -> viewItemLog.itemClicked }
                    val sortedWithFav =
                        list.sortFavoritesToTop(viewItemLogs = sorted, userId = userId)
                    list.updateLogItemsOrAddNewItemsFromJson(
                        map = sortedWithFav,
                        frag = frag
                    )
                }

                operator fun invoke(items: List<ViewItemLogsDb.ViewItemLog>?) {
                    invoke2(items!!)
                }
            }

            // The observer follows the fragment's view lifecycle and stops when the view is
            // destroyed.
            list.db.getViewItemLogsDao().getRecentlyViewedItems().asLiveData()
                .observe(
                    list.viewLifecycleOwner,
                    MainListLoadDataForTab12(
                        list = list,
                        tabPos = tabPos,
                        userId = userId,
                        frag = frag
                    )::invoke
                )
        }
    }
}
