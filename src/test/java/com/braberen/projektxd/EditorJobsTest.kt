/*
 * Runs whole editor jobs through the UI: creating a ticket, refusing an empty name, editing a
 * ticket and an action, and opening shared text. After saving, each test waits until the server
 * holds the change, because the upload finishes on other threads while the test idles the main
 * looper.
 */
package com.braberen.projektxd

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.braberen.projektxd.db.ViewItemsDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EditorJobsTest : AppTestBase() {
    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun saveAndSync(until: () -> Boolean) {
        // Save first returns to the list; the condition then waits for the sync that follows.
        menu(R.id.menuSave)
        idle { screen() == "list" && until() }
    }

    @Test
    fun newTicketIsStoredAndThenCreatedOnTheServerWithItsLog() {
        loginToList()
        newTicket()
        assertEquals("", text(R.id.inputName))
        view<EditText>(R.id.inputName).setText("Plan the launch")
        view<EditText>(R.id.inputDescription).setText("Date and guests")
        // Position 1 is the project the server must receive as P-WEB.
        view<Spinner>(R.id.inputProject).setSelection(1)
        view<EditText>(R.id.inputNewlogentry).setText("Kick-off")
        saveAndSync { server.tickets().any { it.name == "Plan the launch" } }

        val created = server.tickets().first { it.name == "Plan the launch" }
        assertEquals(listOf("U-ANNA", "P-WEB", "Date and guests"), listOf(created.owner, created.project, created.description))
        assertEquals("Kick-off", created.logs.single().msg)
        assertEquals("U-ANNA", created.logs.single().creator)
        assertTrue(listTexts().contains("Plan the launch"))
        // A unid starting with new: marks a ticket the server does not yet know; after the sync
        // none may remain.
        assertTrue(ViewItemsDb.getViewItems("", ViewItemsDb.ViewItemList.INPROGRESS).none { it.unid.startsWith("new:") })
    }

    @Test
    fun emptyNameShowsAnAlertAndKeepsTheEditor() {
        loginToList()
        newTicket()
        menu(R.id.menuSave)
        idle()
        assertEquals(activity.getString(R.string.input_name_empty), alertTitle())
        assertEquals("ticketEditor", screen())
    }

    @Test
    fun editingATicketShowsItsLogsNewestFirstAndUpdatesTheServer() {
        loginToList()
        row("Draw the start page").performClick()
        idle()
        assertEquals("Draw the start page", text(R.id.inputName))
        val logs = text(R.id.textViewLogs)
        // The later log must come first; a missing text gives indexOf -1, which falls outside the
        // range and fails.
        assertTrue(logs, logs.indexOf("Colours agreed") in 0 until logs.indexOf("First sketch done"))
        assertTrue(view<Switch>(R.id.switchPrivate).isEnabled)

        view<EditText>(R.id.inputDescription).setText("Logo, menu and footer")
        view<EditText>(R.id.inputNewlogentry).setText("Footer added")
        // The ticket had two logs, so three means the new entry arrived.
        saveAndSync { server.tickets().first { it.unid == "T-1" }.logs.size == 3 }
        val ticket = server.tickets().first { it.unid == "T-1" }
        assertEquals("Logo, menu and footer", ticket.description)
        assertEquals(listOf("Footer added", "U-ANNA"), ticket.logs.last().let { listOf(it.msg, it.creator) })
    }

    @Test
    fun editingAnActionLocksProjectAndPriorityAndUpdatesTheAction() {
        loginToList()
        row("1 Call back Mr. Meier").performClick()
        idle()
        // For an action, project, priority and private switch are all locked.
        assertFalse(view<Spinner>(R.id.inputProject).isEnabled)
        assertFalse(view<Spinner>(R.id.inputPriority).isEnabled)
        assertFalse(view<Switch>(R.id.switchPrivate).isEnabled)
        view<EditText>(R.id.inputNewlogentry).setText("Called, all fine")
        // The action had one log before, so two means the entry was sent.
        saveAndSync { server.actions().first { it.unid == "A-1" }.logs.size == 2 }
        assertEquals("Called, all fine", server.actions().first { it.unid == "A-1" }.logs.last().msg)
    }

    @Test
    fun sharedTextOpensANewTicketOnce() {
        loginToList()
        controller.pause().stop().destroy()
        // A restart with shared plain text opens the editor with the text as description and an
        // empty name.
        launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call the printer man"))
        idle { screen() == "ticketEditor" }
        assertEquals("Call the printer man", text(R.id.inputDescription))
        assertEquals("", text(R.id.inputName))
        // Back leads to the list, not to the editor again, since getIntentText hands the text out
        // once.
        activity.onBackPressed()
        idle()
        assertEquals("list", screen())
    }
}
