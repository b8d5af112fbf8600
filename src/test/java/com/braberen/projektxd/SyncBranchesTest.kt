/*
 * Drives the sync's failure and side branches against the StandInServer. Each test breaks the
 * login, the API version, the connection or an upload, or leaves local changes. It then checks the
 * alert or screen the app ends on and what the local database still holds.
 */
package com.braberen.projektxd

import android.widget.EditText
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.stubs.StandInItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncBranchesTest : AppTestBase() {
    @Test
    fun refusedLoginLogsOutToTheLoginScreen() {
        loginToList()
        // Changing the stored password makes the next sync's login fail.
        prefs().edit().putString("password", "changed").commit()
        menu(R.id.menuSyncWithServer)
        idle { screen() == "login" }
        // The logout also empties the user's stored items.
        assertTrue(ViewItemsDb.getViewItems("U-ANNA", ViewItemsDb.ViewItemList.INPROGRESS_AND_PENDING).isEmpty())
    }

    @Test
    fun anotherApiVersionShowsTheOldVersionAlert() {
        // The replacement server reports mobileVersion "2" from its Init answer.
        server.stop()
        server = startStandIn(apiVersion = "2")
        launch()
        login()
        idle { alertTitle() == activity.getString(R.string.old_version) }
        // The alert opens over the list screen and does not leave it.
        assertEquals("list", screen())
    }

    @Test
    fun unreachableServerShowsTheOfflineAlertAndKeepsTheLocalItems() {
        loginToList()
        server.stop()
        menu(R.id.menuSyncWithServer)
        idle { alertTitle() == activity.getString(R.string.none_network) }
        assertTrue(listTexts().contains("Order the domain"))
    }

    @Test
    fun aFailedUploadKeepsTheUnsentItems() {
        loginToList()
        // The server knows no ticket T-GONE, so its update answers with a failure.
        ViewItemsDb.addViewItem(ViewItemsDb.ViewItem(0, "T-GONE", true, ViewItemsDb.ViewItemCollectionType.TICKET, "Pack the archive",
            "", false, "", "", "", "", "", "U-ANNA", ViewItemsDb.ViewItemList.INPROGRESS, "", 0, 0))
        menu(R.id.menuSyncWithServer)
        idle { alertTitle() == activity.getString(R.string.sync_transfer_error) && listTexts().contains("Pack the archive") }
        // The unsent item is still counted as new after the failed upload.
        assertEquals(1, ViewItemsDb.countNewItems())
    }

    @Test
    fun returnWithLocalChangesSendsOnlyThose() {
        loginToList()
        data.tickets.add(StandInItem(unid = "T-NEW", name = "Answer the survey", owner = "U-ANNA"))
        row("Order the domain").performClick()
        idle()
        view<EditText>(R.id.inputNewlogentry).setText("Domain ordered")
        menu(R.id.menuSave)
        // The wait ends only when the new log has arrived at the server.
        idle { screen() == "list" && server.tickets().first { it.unid == "T-2" }.logs.isNotEmpty() }

        assertEquals("Domain ordered", server.tickets().first { it.unid == "T-2" }.logs.single().msg)
        assertEquals(0, ViewItemsDb.countNewItems())
        // The save sends only the local change; it does not fetch the ticket added on the server.
        assertFalse(listTexts().contains("Answer the survey"))
    }
}
