/*
 * Edits an existing ticket-like view item or creates a new one. Initial values come from the
 * activity-scoped TicketEditorData view model and fill text fields, a private switch, delegate,
 * project and priority spinners, and two date fields; the item's stored logs are shown as rendered
 * HTML. onCreateView builds the save logic and keeps it in _saveTicket, so the Save menu item
 * works only once the view exists. Saving checks the name, derives the target list from the two
 * dates, updates or inserts through ViewItemsDb, appends a log row, sets the view model's isSave
 * flag and navigates to the list.
 */
package com.braberen.projektxd

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.braberen.projektxd.api.Priority
import com.braberen.projektxd.components.PrioritySpinnerAdapter
import com.braberen.projektxd.components.SpinnerAdapter
import com.braberen.projektxd.components.SpinnerItem
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.UserProjectRolesDb
import com.braberen.projektxd.db.UsersDb
import com.braberen.projektxd.db.ViewItemLogsDb
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.utils.DialogUtil
import com.braberen.projektxd.utils.ProjectDate
import com.braberen.projektxd.utils.UserUtil

import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import kotlin.comparisons.compareBy

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * TicketEditor Fragment
 *
 * Use the [TicketEditor.newInstance] factory method to
 * create an instance of this fragment.
 */
class TicketEditor : Fragment() {
    /**
     * Filled from the fragment arguments in onCreate; stays null when no arguments were set.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Null until onCreateView runs; onOptionsItemSelected checks it, so Save before the view
     * exists does nothing.
     */
    private var _saveTicket: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    // Build the priority items; the empty one inherits from the project when a project is set
    private fun _fillPrioritys(projectUnid: String?, frag: View): ArrayList<SpinnerItem> {
        var prioritys: ArrayList<SpinnerItem> = ArrayList<SpinnerItem>()

        // One item per Priority value, in declaration order, so the list length and positions
        // never depend on the project. A value with a kname uses it as id. A value without one
        // gets id "" and keeps its own label, unless a project unid is non-empty; then only its
        // label changes to the inherit text.
        for (item in Priority.values()) {

                var name = frag.context.getString(item.pvalueid)
                var id = ""

                if (item.kname != null) {
                    id = item.kname
                } else if (projectUnid != null && projectUnid != "") {
                    name = frag.context.getString(R.string.inherit_from_the_project)
                    id = ""
                }

                // The priority's color travels with the item for PrioritySpinnerAdapter.
                prioritys.add(SpinnerItem(name, id, item.color))

        }
        return prioritys
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set the title
        requireActivity().setTitle(R.string.app_name_edit)

        // Show the back key
        this.setHasOptionsMenu(true)
        // MainActivity.instance may be null, so the up arrow is only enabled when an action bar
        // can be reached.
        if (MainActivity.instance?.supportActionBar != null) {
            MainActivity.instance?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val frag = inflater.inflate(R.layout.fragment_ticket_editor, container, false)

        // Scoped to the activity, so this fragment sees the values the calling screen stored. It
        // can also write isSave back for later readers.
        val editData = ViewModelProvider(requireActivity()).get(TicketEditorData::class.java)

        val inputName = frag.findViewById<EditText>(R.id.inputName)
        inputName.setText(editData.name.value, TextView.BufferType.EDITABLE)

        val inputDescription = frag.findViewById<EditText>(R.id.inputDescription)
        inputDescription.setText(editData.description.value, TextView.BufferType.EDITABLE)

        val inputIsPrivate = frag.findViewById<Switch>(R.id.switchPrivate)
        // For tickets, the switch is editable only when no delegate is set and the owner equals
        // the current user. Example: delegate_unid "abc" disables it. When enabled and isPrivate
        // is null, the switch keeps its layout state. Any non-ticket type is forced to unchecked
        // and disabled.
        if (editData.type.value == ContentListItem.Type.TICKET) {
            if ((editData.delegate_unid.value != "" && editData.delegate_unid.value != null) || editData.owner != editData.userUnid) {
                inputIsPrivate.isEnabled = false
            } else {
                inputIsPrivate.isEnabled = true
                if (editData.isPrivate.value != null) {
                    inputIsPrivate.isChecked = editData.isPrivate.value == true
                }
            }
        } else {
            inputIsPrivate.isChecked = false
            inputIsPrivate.isEnabled = false
        }

        val inputDelegate = frag.findViewById<Spinner>(R.id.inputDelegate)

        val delegateList = ArrayList<SpinnerItem>()
        val titleNone = getString(R.string.none_delegation)
        // Position 0 means "no delegation" and carries id "", which is what a stored empty
        // delegate_unid matches.
        delegateList.add(SpinnerItem(titleNone, "", 0))

        val isRoot = UserUtil.isRoot(requireActivity())
        // Sorted descending, so usernames run from Z to A in the spinner after the none item.
        val usersFromDb = UsersDb.getUsers(isRoot).sortedByDescending { it.username } // order by username
        for (item in usersFromDb) {
            // Root is able to delegate to anyone
            if (isRoot) {
                delegateList.add(
                    SpinnerItem(
                        item.username,
                        item.unid,
                        Color.rgb(240, 245, 250)
                    )
                )
            } else {
                // Only add users with an 'int' role when we are not root
                if (UserProjectRolesDb.countRoleByContext(
                        item.unid,
                        UserProjectRolesDb.UserProjectRoleContext.INT
                    ) > 0
                ) {
                    delegateList.add(
                        SpinnerItem(
                            item.username,
                            item.unid,
                            Color.rgb(240, 245, 250)
                        )
                    )
                }
            }
        }

        // Select delegation
        val selectDelegation = delegateList.indexOfFirst { it.id == editData.delegate_unid.value }

        inputDelegate.adapter = SpinnerAdapter(
            delegateList,
            frag.context
        )
        inputDelegate.setSelection(selectDelegation)

        inputIsPrivate.setOnCheckedChangeListener { buttonView, isChecked ->
            inputDelegate.isEnabled = !isChecked
        }
        inputDelegate.isEnabled = !inputIsPrivate.isChecked

        // Show input dialog
        val inputResubmissionon = frag.findViewById<EditText>(R.id.inputResubmissionon)
        // Attaches the picker and clear handlers before any stored value is shown.
        this.showDateDialog(inputResubmissionon, frag.context)
        if (editData.resubmissionon.value != null) {
            // The stored value is turned into ISO date text, matching the yyyy-MM-dd text the
            // picker writes.
            inputResubmissionon.setText(ProjectDate(editData.resubmissionon.value!!).toIsoDate())
        }

        val inputProject = frag.findViewById<Spinner>(R.id.inputProject)
        val inputPriority = frag.findViewById<Spinner>(R.id.inputPriority)

        val projectList = ArrayList<SpinnerItem>()
        val titleNoneProject = getString(R.string.none_project)
        projectList.add(SpinnerItem(titleNoneProject, "", 0))

        // Projects are listed by name in descending order after the none item at position 0.
        val projectsFromDb = ProjectDb.getProjects().sortedByDescending { it.projectname } // order by name
        for (item in projectsFromDb) {
            projectList.add(
                SpinnerItem(
                    item.projectname,
                    item.unid,
                    Color.rgb(240, 245, 250)
                )
            )
        }

        // Select project
        var selectProject = projectList.indexOfFirst { it.id == editData.project_unid.value }

        inputProject.adapter = SpinnerAdapter(
            projectList,
            frag.context
        )

        inputProject.setSelection(selectProject)
        // Project and priority are editable only for tickets.
        inputProject.isEnabled = editData.type.value == ContentListItem.Type.TICKET

        // Fill the priority list
        val priorityview = projectList[if (inputProject.selectedItemPosition > 0 && projectList.size >= inputProject.selectedItemPosition) inputProject.selectedItemPosition else 0]
        val priorityList = this._fillPrioritys(priorityview.id, frag)
        // A null priority is treated as "" so it matches the entry built without a kname.
        var selectPriority = priorityList.indexOfFirst { it.id == (editData.priority.value ?: "") }

        inputPriority.adapter = PrioritySpinnerAdapter(
            priorityList,
            frag.context
        )

        inputPriority.isEnabled = editData.type.value == ContentListItem.Type.TICKET

        // Reload the priority list when the project is changed
        inputProject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val priorityview = projectList[position]
                val priorityList = _fillPrioritys(priorityview.id, frag)

                inputPriority.adapter = PrioritySpinnerAdapter(
                    priorityList,
                    frag.context
                )

                inputPriority.setSelection(selectPriority)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }

        // Remembers the last chosen priority position, so a project change reapplies it.
        inputPriority.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectPriority = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }

        // Set again the right position
        inputPriority.setSelection(selectPriority)

        val inputProgressGroup = frag.findViewById<EditText>(R.id.inputProgressGroup)
        inputProgressGroup.setText(editData.progressGroup.value, TextView.BufferType.EDITABLE)

        val inputFinishedon = frag.findViewById<EditText>(R.id.inputFinishedon)
        this.showDateDialog(inputFinishedon, frag.context)
        if (editData.finishedon.value != null) {
            inputFinishedon.setText(ProjectDate(editData.finishedon.value!!).toIsoDate())
        }

        val inputLog = frag.findViewById<EditText>(R.id.inputNewlogentry)
        // Load html logs
        if (editData.unid.value != null) {
            // Logs are sorted by the text from toIsoDateTime in reverse, giving newest first.
            val logsFromDb = ViewItemLogsDb.getLogs(editData.unid.value!!).toMutableList()
            var html = ""
            // Order by logDate Desc
            if (logsFromDb.isNotEmpty()) {
                logsFromDb.sortWith(compareBy<ViewItemLogsDb.ViewItemLog> { ProjectDate(it.logDate).toIsoDateTime() }.reversed())

                for (item in logsFromDb) {
                    // Two line breaks separate entries, with none before the first.
                    if (html != "") {
                        html += "<br><br>"
                    }

                    // A missing date or user is shown as a placeholder in angle brackets. The
                    // brackets are written as &lt; and &gt; so Html.fromHtml shows them instead of
                    // reading a tag.
                    var logDate = if (item.logDate != "") ProjectDate(item.logDate) else null
                    val user = if (item.user != "") UsersDb.getUserByUnid(item.user) else null

                    html +=
                        "<font color=\"gray\"><b>" + (if (logDate != null) logDate.toIsoDateTime() else "&lt;" + frag.context.getString(R.string.nodateset) + "&gt;") + " " + (if (user != null) user.username else "&lt;user not set&gt;") + "</b></font><br>"
                    // The description is HTML-encoded so its text is never parsed as markup. Then
                    // CRLF pairs are replaced before lone LFs, so no stray CR remains before each
                    // <br>.
                    html += TextUtils.htmlEncode(item.description).replace("\r\n", "<br>").replace("\n", "<br>")
                }
            }

            // Show in textView
            val textView = frag.findViewById<TextView>(R.id.textViewLogs)
            // Only runs when the item has a unid; for new items the log view keeps its layout
            // text.
            textView.text = Html.fromHtml(
                html,
                Html.FROM_HTML_MODE_LEGACY
            )
        }

        // Save Ticket
        // Kept in a field so the Save menu item can run the same logic.
        this._saveTicket = object : View.OnClickListener {
            override fun onClick(buttonView: View?) {
                // Reads the spinner positions at save time, mapping each back to its item's id.
                val selDelegate = delegateList[inputDelegate.selectedItemPosition]
                val selProject = projectList[inputProject.selectedItemPosition]
                val selPriority = priorityList[inputPriority.selectedItemPosition]
                // The default list is INPROGRESS. A resubmission date at or before now keeps
                // INPROGRESS, a later one gives REMINDER, and any finished date overrides both
                // with FINISHED. Example: resubmission tomorrow with no finished date gives
                // REMINDER; with both dates set, FINISHED.
                var itemList = ViewItemsDb.ViewItemList.INPROGRESS

                // Name is required
                if (inputName.text.toString() == "") {
                    DialogUtil.showAlertDialog(
                        MainActivity.instance!!,
                        getString(R.string.input_name_empty),
                        getString(R.string.input_name_empty_msg)
                    )
                    inputName.requestFocus()
                    return
                }

                // Select list value
                if (inputResubmissionon.text.toString() != "") {
                    if (ProjectDate.isoStrToTime(
                            inputResubmissionon.text.toString()
                        ) <= ZonedDateTime.now().toInstant().toEpochMilli()
                    ) {
                        itemList = ViewItemsDb.ViewItemList.INPROGRESS
                    } else {
                        itemList = ViewItemsDb.ViewItemList.REMINDER
                    }
                }
                if (inputFinishedon.text.toString() != "") {
                    itemList = ViewItemsDb.ViewItemList.FINISHED
                }

                // Save to database if new or update
                var itemUnid = ""
                // A positive viewItemId means an existing row. It is reloaded, its unid is kept,
                // every editable field is overwritten from the form, and isNew and lastUpdate are
                // reset before updating. If the row can't be loaded, an alert is shown and the
                // save ends without a log or navigation.
                if (editData.viewItemId != null && editData.viewItemId!! > 0) {
                    val project = ViewItemsDb.getViewItem(editData.viewItemId!!)
                    if (project != null) {
                        itemUnid = project.unid
                        project.isNew = true
                        project.itemname = inputName.text.toString()
                        project.description = inputDescription.text.toString()
                        project.isPrivate = inputIsPrivate.isChecked()
                        project.delegate = selDelegate.id
                        project.resubmissionOn = inputResubmissionon.text.toString()
                        project.project = selProject.id
                        project.priority = selPriority.id
                        project.progressgroup = inputProgressGroup.text.toString()
                        project.finishedOn = inputFinishedon.text.toString()
                        project.owner = editData.owner
                        project.list = itemList
                        project.lastUpdate = 0
                        ViewItemsDb.updateViewItem(project)
                    } else {
                        DialogUtil.showAlertDialog(
                            MainActivity.instance!!,
                            getString(R.string.db_error),
                            getString(R.string.db_error_item_load_msg)
                        )
                        return
                    }
                } else {
                    // New entry
                    itemUnid = "new:" + UUID.randomUUID().toString()
                    ViewItemsDb.addViewItem(
                        ViewItemsDb.ViewItem(
                            0,
                            itemUnid,
                            true,
                            ViewItemsDb.ViewItemCollectionType.TICKET,
                            inputName.text.toString(),
                            inputDescription.text.toString(),
                            inputIsPrivate.isChecked(),
                            selDelegate.id,
                            inputResubmissionon.text.toString(),
                            selProject.id,
                            selPriority.id,
                            inputFinishedon.text.toString(),
                            editData.owner,
                            itemList,
                            inputProgressGroup.text.toString(),
                            0,
                            0
                        )
                    )
                }

                // Add new log entry to database
                if (itemUnid != "") {
                    val newLogItem = UUID.randomUUID()
                    val logDate = ProjectDate()
                    ViewItemLogsDb.addLog(
                        ViewItemLogsDb.ViewItemLog(
                            0,
                            itemUnid,
                            newLogItem.toString(),
                            true,
                            logDate.toIsoDateTime(),
                            editData.owner,
                            inputLog.text.toString(),
                            0
                        )
                    )
                }

                // Own save flag
                editData.isSave = true

                // Change view to list
                frag.findNavController()
                    .navigate(R.id.action_ticketEditor_to_list)
            }
        }

        return frag
    }

    // Opens a date picker on click; touching the right drawable clears the input
    fun showDateDialog(input: EditText, context: Context) {
        // One Calendar per field is shared by the picker listener and the click handler. When the
        // field is empty, the picker opens on the last date picked here, or on today.
        val myCalendar = Calendar.getInstance()
        val datePickerOnDataSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Locale.US keeps the digits and format fixed whatever the device locale is.
                val dateFormat = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(dateFormat, Locale.US)
                input.setText(sdf.format(myCalendar.time))
            }
        input.setOnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // Index 2 of compoundDrawables is the right-hand drawable. An ACTION_UP whose
                    // rawX falls within that drawable's width of the view's right edge clears the
                    // text. Example: right 800 and width 48 clear at rawX 752 or more. Returning
                    // true consumes the touch, so the picker does not open.
                    if (input.compoundDrawables[2] != null) {
                        if (event.rawX >= input.right - input.compoundDrawables[2].bounds.width()) {
                            input.setText("")
                            return@setOnTouchListener true
                        }
                    }
                }
            }
            // Returning false passes the touch on, so the click listener can open the picker.
            false
        }
        input.setOnClickListener(View.OnClickListener {
            var year = myCalendar[Calendar.YEAR]
            var month = myCalendar[Calendar.MONTH]
            var day = myCalendar[Calendar.DAY_OF_MONTH]
            // Start with the date already entered
            if (input.text.toString() != "") {
                // A date already in the field is parsed so the picker opens on it.
                val zoneDateTime = ProjectDate(input.text.toString()).zoneDateTime
                year = zoneDateTime.year
                // ZonedDateTime months run 1–12 while DatePickerDialog uses Calendar's 0–11.
                // Example: March is 3, passed as 2.
                month = zoneDateTime.monthValue - 1
                day = zoneDateTime.dayOfMonth
            }
            DatePickerDialog(
                context,
                datePickerOnDataSetListener,
                year,
                month,
                day
            ).show()
        })
    }

    // set the menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated menu contains the share item, which is hidden right after inflation.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_ticketeditor, menu)

        val menuItem: MenuItem = menu.findItem(R.id.shareLink)
        // Hide the share item
        menuItem.setVisible(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> {
                // Runs the same logic built in onCreateView, passing the fragment's root view as
                // the clicked view.
                if (_saveTicket != null) {
                    _saveTicket?.onClick(requireView())
                }
            }
            R.id.shareLink -> {
                val editData = ViewModelProvider(requireActivity()).get(TicketEditorData::class.java)

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, editData.description.value)
                intent.putExtra(Intent.EXTRA_TEXT, "projektxd://" + editData.unid.value + " " + editData.description.value)
                startActivity(Intent.createChooser(intent, "ProjektXD - Link"))
            }
        }
        // Returns false for every item, including the ones handled above.
        return false
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment TicketEditor.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TicketEditor().apply {
                // Fragment arguments are kept by the framework when the fragment is recreated, and
                // onCreate reads them back under the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
