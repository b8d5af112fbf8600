/*
 * Exercises the list screen through AppTestBase's helpers. Each test logs in to the list and then
 * acts through a menu entry, a tab, touch events, the search field or a long press. After each
 * action it calls idle to let the app settle, and then compares the texts that listTexts reads
 * from the rows. Where idle takes a condition, that condition is the state the app must reach
 * before the test goes on.
 */
package com.braberen.projektxd

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.SearchView
import com.braberen.projektxd.stubs.StandInItem
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ListJobsTest : AppTestBase() {
    private fun tabs(): TabLayout = view(R.id.tabLists)

    @Test
    fun menuSyncBringsTheServersNewItems() {
        loginToList()
        // The ticket is added only to the server's data, so it can reach the list only through the
        // sync that the menu entry starts.
        data.tickets.add(StandInItem(unid = "T-NEW", name = "Answer the survey", owner = "U-ANNA"))
        menu(R.id.menuSyncWithServer)
        idle { listTexts().contains("Answer the survey") }
    }

    @Test
    fun tabsShowTheirListsGroupedAndTheSelectedTabIsKept() {
        loginToList()
        // Group titles stand among the item rows, with each title placed before the items under
        // it, so the row order is part of the assertion.
        assertEquals(
            listOf("<no group>", "Order the domain", "Write the newsletter", "1 Call back Mr. Meier",
                "<open, no group>", "3 Order toner", "Check the imprint", "Design", "Draw the start page"),
            listTexts()
        )
        tabs().getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("", "Pick a hosting plan", "2 Repair the printer"), listTexts())
        tabs().getTabAt(2)!!.select()
        idle()
        // The third tab puts dates where the other tabs put group titles.
        assertEquals(listOf("2099-03-01", "Renew the certificate", "2099-05-01", "1 Service the heating"), listTexts())

        // Leaving for the About screen and coming back must keep tab 2 and its rows, not fall back
        // to the first tab.
        menu(R.id.menuAbout)
        idle()
        activity.onBackPressed()
        idle()
        assertEquals(2, tabs().selectedTabPosition)
        assertEquals("Renew the certificate", listTexts()[1])
    }

    @Test
    fun swipingTheListMovesOneTab() {
        loginToList()
        // The three events share one down time and are 30 ms apart, so they form a single gesture
        // along y = 300.
        fun swipe(fromX: Float, toX: Float) {
            val t = SystemClock.uptimeMillis()
            listOf(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300f, 0),
                MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300f, 0),
                MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300f, 0)
            ).forEach { list().dispatchTouchEvent(it) }
            idle()
        }
        swipe(250f, 20f)
        assertEquals(1, tabs().selectedTabPosition)
        assertEquals("Pick a hosting plan", listTexts()[1])
        swipe(20f, 250f)
        assertEquals(0, tabs().selectedTabPosition)
        assertEquals("Order the domain", listTexts()[1])
    }

    @Test
    fun searchFiltersTheTabByAllWords() {
        loginToList()
        val search = findInWindow(SearchView::class.java)!!
        // Both words must match, and case is ignored, so only two of the nine rows stay.
        search.setQuery("website DRAW", false)
        idle()
        assertEquals(listOf("Design", "Draw the start page"), listTexts())
        // An empty query lifts the filter and brings back all nine rows from the first assertion.
        search.setQuery("", false)
        idle()
        assertEquals(9, listTexts().size)
    }

    @Test
    fun longPressOpensTheRowMenuWhoseEditOpensTheEditor() {
        loginToList()
        // While the row menu is open, its text "menu" is part of what listTexts returns. Back must
        // close it, and the dialog must then no longer show.
        assertTrue(row("Order the domain").performLongClick())
        idle()
        assertTrue(listTexts().contains("menu"))
        activity.onBackPressed()
        idle()
        assertFalse(listTexts().contains("menu"))
        assertFalse(dialog()!!.isShowing)

        row("Order the domain").performLongClick()
        idle()
        // The menu row is found by its position in listTexts, and its edit area is clicked.
        list().findViewHolderForAdapterPosition(listTexts().indexOf("menu"))!!.itemView
            .findViewById<android.view.View>(R.id.linearLayoutEdit).performClick()
        idle()
        assertEquals("ticketEditor", screen())
        assertEquals("Order the domain", view<EditText>(R.id.inputName).text.toString())
    }
}
