/*
 * Checks the editor's rules one by one: which list a ticket lands in by its dates, the date picker
 * and clear mark, priority inheritance from a project, who may be delegated to, the private
 * switch, and the bulk upload in _saveData. Most tests go through the UI; the last one fills the
 * database itself and calls _saveData with its own logged-in client.
 */
package com.braberen.projektxd

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.braberen.projektxd.api.ProjektXDClient
import com.braberen.projektxd.components.SpinnerItem
import com.braberen.projektxd.db.ViewItemLogsDb
import com.braberen.projektxd.db.ViewItemsDb
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class EditorRulesTest : AppTestBase() {
    /**
     * The names a spinner offers, in order; every entry must be a SpinnerItem.
     */
    private fun names(id: Int): List<String> {
        val adapter = view<Spinner>(id).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as SpinnerItem).name }
    }

    /**
     * This listOf hides Kotlin's within the class, hence the full name for real lists; it returns
     * the first list holding an item with this name and throws when none does.
     */
    private fun listOf(name: String) = ViewItemsDb.ViewItemList.values().first { list ->
        ViewItemsDb.getViewItems("", list).any { it.itemname == name }
    }

    @Test
    fun theDatesPickTheList() {
        loginToList()
        // A future resubmission files the ticket as reminder, a past one as in progress, and a
        // finished date outweighs a future resubmission.
        for ((name, resubmission, finished) in kotlin.collections.listOf(
            Triple("Later", "2099-01-01", ""), Triple("Overdue", "2020-01-01", ""), Triple("Done", "2099-01-01", "2020-02-02")
        )) {
            newTicket()
            view<EditText>(R.id.inputName).setText(name)
            view<EditText>(R.id.inputResubmissionon).setText(resubmission)
            view<EditText>(R.id.inputFinishedon).setText(finished)
            menu(R.id.menuSave)
            // Waiting for the server after each save lets the next ticket start from the list.
            idle { screen() == "list" && server.tickets().any { it.name == name } }
        }
        assertEquals(ViewItemsDb.ViewItemList.REMINDER, listOf("Later"))
        assertEquals(ViewItemsDb.ViewItemList.INPROGRESS, listOf("Overdue"))
        assertEquals(ViewItemsDb.ViewItemList.FINISHED, listOf("Done"))
    }

    @Test
    fun dateFieldsTakeThePickersDateAndTheirClearMarkEmptiesThem() {
        loginToList()
        newTicket()
        val field = view<EditText>(R.id.inputFinishedon)
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months count from 0, so month 4 shows as 05 in the field.
        picker.updateDate(2031, 4, 9)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("2031-05-09", field.text.toString())

        val t = SystemClock.uptimeMillis()
        // A tap 5 px inside the right edge hits the clear mark and empties the field.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.right - 5f, 5f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, field.right - 5f, 5f, 0))
        assertEquals("", field.text.toString())
    }

    @Test
    fun thePriorityListInheritsFromAChosenProject() {
        loginToList()
        newTicket()
        // Without a project the first priority is normal; once one is chosen it becomes inherit
        // from the project.
        assertEquals(activity.getString(R.string.normal), names(R.id.inputPriority)[0])
        view<Spinner>(R.id.inputProject).setSelection(1)
        idle()
        assertEquals(activity.getString(R.string.inherit_from_the_project), names(R.id.inputPriority)[0])
    }

    @Test
    fun rootMayDelegateToEveryoneOthersToInternalUsers() {
        loginToList("root", "rootpass")
        newTicket()
        // As root, the delegate list holds the none entry and both users.
        assertEquals(kotlin.collections.listOf(activity.getString(R.string.none_delegation), "root", "anna"), names(R.id.inputDelegate))
        activity.onBackPressed()
        idle()
        // Only the stored username is changed, without a new login, and the choice narrows to none
        // and that one user.
        prefs().edit().putString("username", "anna").commit()
        newTicket()
        assertEquals(kotlin.collections.listOf(activity.getString(R.string.none_delegation), "anna"), names(R.id.inputDelegate))
    }

    @Test
    fun aPrivateTicketCannotBeDelegated() {
        loginToList("root", "rootpass")
        row("Salary review").performClick()
        idle()
        val private = view<Switch>(R.id.switchPrivate)
        assertTrue(private.isChecked)
        // While private is on, delegate is disabled; unchecking enables it at once, with no idle
        // needed.
        assertFalse(view<Spinner>(R.id.inputDelegate).isEnabled)
        private.isChecked = false
        assertTrue(view<Spinner>(R.id.inputDelegate).isEnabled)
    }

    @Test
    fun saveDataCreatesNewTicketsAndUpdatesChangedTicketsAndActions() {
        loginToList()
        // Rows go straight into the database as new: one ticket the server does not know, one
        // changed ticket and one changed action.
        fun local(unid: String, type: ViewItemsDb.ViewItemCollectionType, name: String) = ViewItemsDb.addViewItem(
            ViewItemsDb.ViewItem(0, unid, true, type, name, "", false, "", "", "", "", "", "U-ANNA",
                ViewItemsDb.ViewItemList.INPROGRESS, "", 1, 0)
        )
        local("new:1", ViewItemsDb.ViewItemCollectionType.TICKET, "Brand new")
        local("T-3", ViewItemsDb.ViewItemCollectionType.TICKET, "Check the imprint again")
        local("A-4", ViewItemsDb.ViewItemCollectionType.ACTION, "Order more toner")
        // The new ticket's new log must be uploaded along with it.
        ViewItemLogsDb.addLog(ViewItemLogsDb.ViewItemLog(0, "new:1", "L", true, "2026-12-10 10:00:00", "U-ANNA", "Noted", 0))

        val client = ProjektXDClient(server.url)
        runBlocking {
            // _saveData needs a client that has been through init and login.
            client.init()
            client.login("anna", "annapass")
            (fragment() as MainList)._saveData(client)
        }
        assertEquals("Noted", server.tickets().single { it.name == "Brand new" }.logs.single().msg)
        assertEquals("Check the imprint again", server.tickets().single { it.unid == "T-3" }.name)
        assertEquals("Order more toner", server.actions().single { it.unid == "A-4" }.name)
        // After the upload nothing is marked new, and the new: row is gone from the list.
        assertEquals(0, ViewItemsDb.countNewItems())
        assertTrue(ViewItemsDb.getViewItems("", ViewItemsDb.ViewItemList.INPROGRESS).none { it.unid == "new:1" })
    }
}
