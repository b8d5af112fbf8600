/*
 * Drives the app from launch through login, logout, the about screen and the back and up keys,
 * checking which destination shows, which alert title appears, and what preferences and tables
 * hold afterwards. Each test starts with launch or loginToList, lets idle pump the main looper
 * until network answers arrive, then reads the outcome through screen, alertTitle and prefs.
 */
package com.braberen.projektxd

import android.content.DialogInterface
import android.widget.TextView
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.UsersDb
import com.braberen.projektxd.db.ViewItemsDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountJobsTest : AppTestBase() {
    @Test
    fun wrongPasswordKeepsTheLoginScreenWithAnAlert() {
        launch()
        login(password = "wrong")
        idle { dialog()?.isShowing == true }
        assertEquals("login", screen())
        assertEquals(activity.getString(R.string.login_failed), alertTitle())
        // A refused sign-in must leave no stored password, since a stored one makes a restart skip
        // the login.
        assertNull(prefs().getString("password", null))
    }

    @Test
    fun unreachableSignInShowsTheNoNetworkAlert() {
        launch()
        // With the server stopped, the sign-in request fails, and the app shows the no-network
        // alert instead of the failed-login one.
        server.stop()
        login()
        idle { dialog()?.isShowing == true }
        assertEquals("login", screen())
        assertEquals(activity.getString(R.string.none_network), alertTitle())
    }

    @Test
    fun rightPasswordLandsOnTheListWithTheServersItems() {
        loginToList()
        assertEquals("list", screen())
        // The user unid comes from the server's answer and is kept in the activity preferences.
        assertEquals("U-ANNA", prefs().getString("userunid", ""))
        assertTrue(listTexts().toString(), listTexts().containsAll(listOf("Draw the start page", "1 Call back Mr. Meier")))
    }

    @Test
    fun restartWithAStoredPasswordSkipsWelcomeAndLogin() {
        loginToList()
        // Preferences and database outlive the activity, so the relaunch goes straight to the
        // list.
        controller.pause().stop().destroy()
        launch()
        idle { screen() == "list" && listTexts().isNotEmpty() }
        assertTrue(listTexts().contains("Draw the start page"))
    }

    @Test
    fun logoutAsksAndOnYesClearsEverythingAndShowsLogin() {
        loginToList()
        menu(R.id.menuLogout)
        // The negative button must change nothing, so the list stays.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("list", screen())

        menu(R.id.menuLogout)
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("login", screen())
        // Yes empties the items, users and projects tables and drops the stored password.
        assertTrue(ViewItemsDb.getViewItems("U-ANNA", ViewItemsDb.ViewItemList.INPROGRESS_AND_PENDING).isEmpty())
        assertTrue(UsersDb.getUsers(true).isEmpty() && ProjectDb.getProjects().isEmpty())
        assertNull(prefs().getString("password", null))
    }

    @Test
    fun aboutShowsNameAndVersion() {
        loginToList()
        menu(R.id.menuAbout)
        idle()
        assertEquals("about", screen())
        assertEquals("Version 1.0", view<TextView>(R.id.txtAboutVersion).text.toString())
    }

    @Test
    fun backKeyOnTheListAsksWhetherToLeave() {
        loginToList()
        // On the list, back raises the exit question instead of leaving.
        activity.onBackPressed()
        idle()
        assertEquals("list", screen())
        assertEquals(activity.getString(R.string.exit_projectxd), alertTitle())
    }

    @Test
    fun backAndUpOnTheEditorReturnToTheList() {
        loginToList()
        newTicket()
        assertEquals("ticketEditor", screen())
        activity.onBackPressed()
        idle()
        assertEquals("list", screen())

        // Up must act like back; true means the navigation controller moved up.
        newTicket()
        assertTrue(activity.onSupportNavigateUp())
        idle()
        assertEquals("list", screen())
    }
}
