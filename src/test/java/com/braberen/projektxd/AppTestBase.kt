package com.braberen.projektxd

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.braberen.projektxd.db.DBHelper
import com.braberen.projektxd.stubs.StandInData
import com.braberen.projektxd.stubs.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Drops the process-wide DBHelper, so that the next initInstance opens this test's database. */
fun forgetDatabaseHelper() = DBHelper::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

/**
 * Starts the stand-in servers on a free port, points the app's sign-in check at them, and resets
 * what the app keeps for a whole process (Robolectric reuses the classes between tests).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    lateinit var server: StandInServer
    lateinit var data: StandInData
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun startServer() {
        server = startStandIn()
        forgetDatabaseHelper()
        MainList::class.java.getDeclaredField("_firstSync").apply { isAccessible = true }.set(null, true)
        MainList._selectedTab = 0
    }

    @After
    fun stopServer() {
        server.stop()
        DBHelper.getInstance()?.close()
    }

    fun startStandIn(apiVersion: String = "3"): StandInServer {
        data = StandInServer.load(File("stubs/standin-data.json"))
        val standIn = StandInServer(data, 0, apiVersion).start()
        System.setProperty("projektxd.checklogin.url", standIn.checkLoginUrl)
        return standIn
    }

    /** MainActivity as the launcher starts it, or with the given intent. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) {
                // Let follow-up work that the answer started run too
                repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
                return
            }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("Condition not reached in time")
    }

    fun screen(): String = activity.resources.getResourceEntryName(
        activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id
    )

    fun fragment(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = fragment().requireView().findViewById(id)

    fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The title of the alert on screen, null when none shows. */
    fun alertTitle(): String? = dialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title?.toString() }

    fun menu(id: Int) = fragment().onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(id))

    fun prefs() = activity.getPreferences(Context.MODE_PRIVATE)

    /** Logs in on the login screen, from the welcome screen. */
    fun login(user: String = "anna", password: String = "annapass", id: String = "demo") {
        if (screen() == "welcome") view<View>(R.id.btnWelcomeNext).performClick()
        idle()
        view<EditText>(R.id.inputLoginId).setText(id)
        view<EditText>(R.id.inputLoginUsername).setText(user)
        view<EditText>(R.id.inputLoginPassword).setText(password)
        ShadowDialog.reset()
        view<View>(R.id.btnLogin).performClick()
    }

    /** Logs in and waits for the first sync to fill the list. */
    fun loginToList(user: String = "anna", password: String = "annapass") {
        launch()
        login(user, password)
        idle { screen() == "list" && listTexts().isNotEmpty() }
    }

    /** The texts of the rows the list shows, headers included. */
    fun listTexts(): List<String> {
        val list = fragment().view?.findViewById<RecyclerView>(R.id.mainList) ?: return emptyList()
        val adapter = list.adapter as? MainListAdapter ?: return emptyList()
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            listOf(R.id.txtItemName, R.id.txtItemDate).mapNotNull { holder.itemView.findViewById<TextView>(it)?.text?.toString() }.firstOrNull()
                ?: "menu"
        }
    }

    fun list(): RecyclerView = view(R.id.mainList)

    /** Opens the editor on a new ticket from the list's add button. */
    fun newTicket() {
        view<View>(R.id.facbtnAdd).performClick()
        idle()
    }

    /** The laid-out row of the list item whose name is given. */
    fun row(name: String): View {
        val list = list()
        val position = listTexts().indexOf(name)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun <T : View> findInWindow(type: Class<T>, root: View = activity.window.decorView): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) findInWindow(type, root.getChildAt(i))?.let { return it }
        return null
    }
}
