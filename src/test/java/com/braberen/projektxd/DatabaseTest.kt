/*
 * Exercises each table helper (items, logs, projects, users, roles) against a fresh database: it
 * inserts rows, reads them back through each query shown and clears them. Without AppTestBase, the
 * test drops the process-wide DBHelper itself before each test and closes it after, so no rows
 * leak between tests.
 */
package com.braberen.projektxd

import com.braberen.projektxd.db.DBHelper
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.UserProjectRolesDb
import com.braberen.projektxd.db.UsersDb
import com.braberen.projektxd.db.ViewItemLogsDb
import com.braberen.projektxd.db.ViewItemsDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Before
    fun openDatabase() {
        // Without this, initInstance would keep the database of the previous test.
        forgetDatabaseHelper()
        DBHelper.initInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun closeDatabase() = DBHelper.getInstance()!!.close()

    @Test
    fun viewItemsRoundTrip() {
        val item = ViewItemsDb.ViewItem(0, "T-1", false, ViewItemsDb.ViewItemCollectionType.ACTION, "Call", "back", true, "U-2",
            "2099-01-01", "P-1", "urgent", "", "U-1", ViewItemsDb.ViewItemList.PENDING, "Phone", 3, 0)
        assertTrue(ViewItemsDb.addViewItem(item))
        val stored = ViewItemsDb.getViewItems("U-1", ViewItemsDb.ViewItemList.INPROGRESS_AND_PENDING).single()
        // Only id and last update are set on insert, so the stored row must equal the given one in
        // every other field.
        assertEquals(item.copy(id = stored.id, lastUpdate = stored.lastUpdate), stored)
        // Turning the row into a list entry and back must keep its collection type.
        assertEquals(ViewItemsDb.ViewItemCollectionType.ACTION, ContentListItem.getItemBy(stored).toViewItem().collectionType)
        // With an empty finished date the item is not in the finished list.
        assertTrue(ViewItemsDb.getViewItems("U-1", ViewItemsDb.ViewItemList.FINISHED).isEmpty())

        stored.isNew = true
        stored.itemname = "Call again"
        ViewItemsDb.updateViewItem(stored)
        assertEquals("Call again", ViewItemsDb.getViewItem(stored.id)!!.itemname)
        // isNew marks the row as changed locally, so it is counted and returned as new.
        assertEquals(1, ViewItemsDb.countNewItems())
        assertEquals(listOf(stored.id), ViewItemsDb.getNewViewItems().map { it.id })
        // removeItem takes the id as text and returns true on deletion.
        assertTrue(ViewItemsDb.removeItem(stored.id.toString()))
        assertNull(ViewItemsDb.getViewItem(stored.id))
    }

    @Test
    fun logsRoundTrip() {
        // Two logs for T-1, only one of them new, and one for T-2 that per-ticket queries and the
        // delete must leave alone.
        ViewItemLogsDb.addLog(ViewItemLogsDb.ViewItemLog(0, "T-1", "L-1", true, "2026-12-01 10:00:00", "U-1", "new", 0))
        ViewItemLogsDb.addLog(ViewItemLogsDb.ViewItemLog(0, "T-1", "L-2", false, "2026-12-02 10:00:00", "U-1", "old", 0))
        ViewItemLogsDb.addLog(ViewItemLogsDb.ViewItemLog(0, "T-2", "L-3", true, "2026-12-03 10:00:00", "U-1", "other", 0))
        assertEquals(setOf("new", "old"), ViewItemLogsDb.getLogs("T-1").map { it.description }.toSet())
        val fresh = ViewItemLogsDb.getNewLogs("T-1").single()
        assertEquals("L-1", fresh.unid)
        // The insert fills in the last update, though the given one is 0.
        assertTrue(fresh.lastUpdate > 0)

        fresh.isNew = false
        // The update writes both the cleared flag and the given last update of 7.
        ViewItemLogsDb.updateLog(fresh.copy(lastUpdate = 7))
        assertTrue(ViewItemLogsDb.getNewLogs("T-1").isEmpty())
        assertEquals(7, ViewItemLogsDb.getLogs("T-1").single { it.unid == "L-1" }.lastUpdate)
        assertTrue(ViewItemLogsDb.removeLogByTicketId("T-1"))
        assertTrue(ViewItemLogsDb.getLogs("T-1").isEmpty())
        assertEquals(1, ViewItemLogsDb.getLogs("T-2").size)
    }

    @Test
    fun projectsRoundTrip() {
        ProjectDb.addProject(ProjectDb.Project(0, "P-1", "Support", "Hotline", null, "action", "", 0))
        ProjectDb.addProject(ProjectDb.Project(0, "P-2", "Web", "", 20, "ticket", "urgent", 5))
        // A null buffer comes back as null, not as 0.
        assertNull(ProjectDb.getProjectByUnid("P-1")!!.buffer)
        val web = ProjectDb.getProjectByUnid("P-2")!!
        assertEquals(listOf(20, "urgent", 5), listOf(web.buffer, web.priority, web.last_update))
        assertEquals(web, ProjectDb.getProject(web.id))
        assertEquals(2, ProjectDb.getProjects().size)
        ProjectDb.clearAll()
        assertTrue(ProjectDb.getProjects().isEmpty())
    }

    @Test
    fun usersAndTheirRolesRoundTrip() {
        UsersDb.addUser(UsersDb.User(0, "U-ROOT", "root"))
        UsersDb.addUser(UsersDb.User(0, "U-1", "anna"))
        // Without true, getUsers leaves out root; with true it returns both users.
        assertEquals(listOf("anna"), UsersDb.getUsers().map { it.username })
        assertEquals(setOf("root", "anna"), UsersDb.getUsers(true).map { it.username }.toSet())
        assertEquals("U-1", UsersDb.getUserByUsername("anna")!!.unid)
        assertEquals("anna", UsersDb.getUserByUnid("U-1")!!.username)

        UserProjectRolesDb.addRole(UserProjectRolesDb.UserProjectRole(0, "U-1", "R-1", "Staff", "int", 0))
        UserProjectRolesDb.addRole(UserProjectRolesDb.UserProjectRole(0, "U-1", "R-2", "Guest", "ext", 0))
        assertEquals("Staff", UserProjectRolesDb.getRoleByUnid("R-1", "U-1")!!.name)
        // A role matches only together with the user unid it was added for.
        assertNull(UserProjectRolesDb.getRoleByUnid("R-1", "U-ROOT"))
        // Of the two roles, only the one with context int counts for INT.
        assertEquals(1, UserProjectRolesDb.countRoleByContext("U-1", UserProjectRolesDb.UserProjectRoleContext.INT))
        assertEquals(0, UserProjectRolesDb.countRoleByContext("U-ROOT", UserProjectRolesDb.UserProjectRoleContext.INT))
        UsersDb.clearAll()
        UserProjectRolesDb.clearAll()
        assertTrue(UsersDb.getUsers(true).isEmpty())
        // Once the table is cleared, no role is left to count.
        assertEquals(0, UserProjectRolesDb.countRoleByContext("U-1", UserProjectRolesDb.UserProjectRoleContext.INT))
    }
}
