/*
 * Checks the app's rules that need no screen: reading and writing ProjectDate, turning the
 * server's values into Priority and BufferStatus, SearchUtil's word matching and ViewItemUtil's
 * grouping of list rows. The tests run under Robolectric.
 */
package com.braberen.projektxd

import com.braberen.projektxd.api.BufferStatus
import com.braberen.projektxd.api.Priority
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.utils.ProjectDate
import com.braberen.projektxd.utils.SearchUtil
import com.braberen.projektxd.utils.ViewItemUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Builds a ViewItem in which only the name, list, group, type and resubmission vary. Every
     * other argument is fixed, so the tests differ only in these five.
     */
    private fun item(name: String, list: ViewItemsDb.ViewItemList = ViewItemsDb.ViewItemList.INPROGRESS, group: String = "",
                     type: ViewItemsDb.ViewItemCollectionType = ViewItemsDb.ViewItemCollectionType.TICKET, resubmission: String = "") =
        ViewItemsDb.ViewItem(1, "u", false, type, name, "toner is low", false, "", resubmission, "P", "", "", "U", list, group, 2, 0)

    @Test
    fun projectDateReadsItsFormatsAndWritesThem() {
        // The expected strings depend on the zone's offset. In February, Berlin is UTC+1. So the
        // local 18:10:05 becomes 17:10:05Z, and 18:10Z reads as 19:10 local.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            assertEquals("2022-02-07", ProjectDate("2022-02-07").toIsoDate())
            assertEquals("2022-02-07 18:10:05", ProjectDate("2022-02-07 18:10:05").toIsoDateTime())
            assertEquals("2022-02-07 19:10:00", ProjectDate("2022-02-07T18:10:00.000Z").toIsoDateTime())
            assertEquals("2022-02-07T17:10:05Z", ProjectDate("2022-02-07 18:10:05").toJsDateStr())
            // A bare date means local midnight, which is 23:00 UTC on the day before.
            assertEquals("2022-02-06T23:00:00Z", ProjectDate.isoStrToJsDate("2022-02-07"))
            assertEquals("2022-02-07T18:10:00Z", ProjectDate.isoStrToJsDate("2022-02-07T18:10:00Z"))
            // 1644188400000 ms is 2022-02-06T23:00Z, the same local midnight as above.
            assertEquals(1644188400000, ProjectDate.isoStrToTime("2022-02-07"))
            // A date without zero padding is not read, and the result is 0.
            assertEquals(0L, ProjectDate.isoStrToTime("2022-2-7"))
            // Text it can't read stands for now
            assertEquals(ZonedDateTime.now().year, ProjectDate("soon").zoneDateTime.year)
            assertEquals(ZonedDateTime.now().year, ProjectDate("2022-02-30").zoneDateTime.year)
            assertEquals(ZonedDateTime.now().year, ProjectDate("2022-ab-07").zoneDateTime.year)
        } finally {
            // Restoring the zone in finally keeps the Berlin setting from leaking into later tests
            // in the same JVM.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun priorityAndBufferStatusFromTheServersValues() {
        // Both null and an empty string give DEFAULT.
        assertEquals(Priority.DEFAULT, Priority.getByStr(null))
        assertEquals(Priority.DEFAULT, Priority.getByStr(""))
        assertEquals(Priority.DUEDATE, Priority.getByStr("dueDate"))
        assertEquals(Priority.NORMAL, Priority.getByStr("Urgent"))
        // The bounds follow from the values: 51 gives OK, 50 down to 1 give WARN, 0 gives CRIT,
        // and null gives NONE.
        assertEquals(listOf(BufferStatus.NONE, BufferStatus.OK, BufferStatus.WARN, BufferStatus.WARN, BufferStatus.CRIT),
            listOf(null, 51, 50, 1, 0).map { BufferStatus.getByStr(it) })
        // The values are mapped in declaration order, so this list pairs each status with its
        // priority.
        assertEquals(listOf(Priority.INDETERMINED, Priority.NORMAL, Priority.IMPORTANT, Priority.URGENT),
            BufferStatus.values().map { BufferStatus.toPriority(it) })
    }

    @Test
    fun searchNeedsEveryWordInNameDescriptionOrProject() {
        val project = ProjectDb.Project(1, "P", "Support", "Hotline", 20, "action", "", 0)
        assertTrue(SearchUtil.isItem("PRINTER hotline", item("Fix printer"), project))
        assertFalse(SearchUtil.isItem("printer hotline", item("Fix printer"), null))
        assertFalse(SearchUtil.isItem("printer scanner", item("Fix printer"), project))
        // With no project, "2" still matches, but only for the item typed as an ACTION.
        assertTrue(SearchUtil.isItem("2 fix", item("Fix printer", type = ViewItemsDb.ViewItemCollectionType.ACTION), null))
        // With caseSensitive set, "PRINTER" no longer matches "printer".
        assertFalse(SearchUtil.isItem("PRINTER", item("Fix printer"), null, caseSensitive = true))
    }

    @Test
    fun listItemsAreGroupedInTheOrderTheyCome() {
        // The old GroupListItem is in the input but not in the result, so titles are rebuilt
        // rather than kept.
        val items = listOf(GroupListItem("old"), item("a", group = "Design"), item("b"),
            item("c", ViewItemsDb.ViewItemList.PENDING), item("d", group = "Design")).map {
            if (it is ViewItemsDb.ViewItem) ContentListItem.getItemBy(it).apply { projectname = "P" } else it as MainListItem
        }
        assertEquals(listOf("Design", "a", "d", "<none>", "b", "<open>", "c"),
            ViewItemUtil.sortViewItemsToGroup(items, "open", "none").map { (it as? GroupListItem)?.groupTitle ?: (it as ContentListItem).ticketname })

        // The dates are not sorted. 2099-01-02 comes first because x comes first, and z joins x's
        // group.
        val dated = listOf(item("x", resubmission = "2099-01-02"), item("y", resubmission = "2099-01-01"), item("z", resubmission = "2099-01-02"))
            .map { ContentListItem.getItemBy(it) }
        assertEquals(listOf("2099-01-02", "x", "z", "2099-01-01", "y"),
            ViewItemUtil.sortViewItemsToDateGroupResumbissionOn(dated).map { (it as? DateGroupListItem)?.dateTitle ?: (it as ContentListItem).ticketname })
    }
}
