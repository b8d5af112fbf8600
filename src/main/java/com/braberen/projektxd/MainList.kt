package com.braberen.projektxd

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.braberen.projektxd.api.EvaluationActionUpdateEntry
import com.braberen.projektxd.api.EvaluationCheckLogin
import com.braberen.projektxd.api.EvaluationCheckLoginData
import com.braberen.projektxd.api.EvaluationCheckLoginResult
import com.braberen.projektxd.api.EvaluationSendLog
import com.braberen.projektxd.api.EvaluationTicketCreateEntry
import com.braberen.projektxd.api.EvaluationTicketUpdateEntry
import com.braberen.projektxd.api.ProjectRole
import com.braberen.projektxd.api.ProjektXDClient
import com.braberen.projektxd.api.ProjektXDClientVersionException
import com.braberen.projektxd.api.XDApiClient
import com.braberen.projektxd.db.ProjectDb
import com.braberen.projektxd.db.UserProjectRolesDb
import com.braberen.projektxd.db.UsersDb
import com.braberen.projektxd.db.ViewItemLogsDb
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.fragments.IOnBackPressed
import com.braberen.projektxd.utils.DialogUtil
import com.braberen.projektxd.utils.KeyBoardUtil
import com.braberen.projektxd.utils.ProjectDate
import com.braberen.projektxd.utils.SwipeUtil
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Bundle keys shared by newInstance and onCreate; both sides must use the same strings for the
 * arguments to round-trip.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MainList.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainList : Fragment(), IOnBackPressed {
    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment is created
     * without newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Unid of the logged-in user; empty means not loaded yet. It is read from the "userunid"
     * preference, replaced by the server's logged-in user after a successful login, and copied
     * into TicketEditorData as userUnid and default owner.
     */
    private var _userid: String = ""
    /**
     * Set by the search view listener, where an empty box is stored as null rather than "", and
     * each change is followed by _onSyncReady(false).
     */
    var _searchQuery:String? = null
    var _listTab: MutableList<ContentListItem> = mutableListOf()
    /**
     * Assigned in onCreateView before any sync is launched; calling it earlier throws
     * UninitializedPropertyAccessException. It receives true after a finished sync or save-only
     * sync, and false after failures and search changes.
     */
    lateinit var _onSyncReady:(syncDone:Boolean) -> Unit

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = MainList().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1,
                    param1
                )
                putString(ARG_PARAM2,
                    param2
                )
            }
        }
        /**
         * Kept in the companion so it survives fragment recreation: only the first list view after
         * start or after logout runs the sync with message dialogs and basic-data refresh.
         */
        private var _firstSync = true
        /**
         * Kept in the companion so the tab index carries over to the next instance; onCreateView
         * reselects it and onViewCreated loads its data.
         */
        var _selectedTab = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_mainlist, container, false)
        val theContext = rootView.context
        // The non-null assertion requires the fragment to be inflated into a container; that
        // container's root view is what the keyboard helper uses to hide the soft keyboard.
        val theParentAct = container!!.rootView
        KeyBoardUtil.hideKeyBoard(theContext, theParentAct)

        // The list is the top-level screen, so the up arrow is turned off even when arriving back
        // from the editor or about screens.
        MainActivity.instance?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Without this call onCreateOptionsMenu is never invoked and the search, sync, about and
        // logout items would not appear.
        setHasOptionsMenu(true)

        val view = rootView.findViewById<RecyclerView>(R.id.mainList)
        view.layoutManager = LinearLayoutManager(rootView.context)

        view.setOnScrollChangeListener(ScrollChangeListener(view))

        // Must be set before the sync coroutine below, because _syncServer and the search listener
        // both call it.
        this._onSyncReady = SyncReadyCallback(this,rootView)

        // Counts locally new items that are still waiting to be uploaded; any such item forces an
        // upload even when this is not the first sync.
        val newCount = ViewItemsDb.countNewItems();

        // Example: first view after start with 0 new items gives _syncServer(true, true, isSave),
        // with dialogs and a user/project refresh. Returning later with 2 new items gives
        // _syncServer(false, false, isSave), a silent sync without basic data.
        if(_firstSync || newCount > 0) {
            lifecycleScope.launch {
                val model = ViewModelProvider(requireActivity())[TicketEditorData::class.java]
                // The model is scoped to the activity, so a flag set by the ticket editor is
                // visible here; resetting it right away keeps a later recreation from repeating a
                // save-only sync.
                val isSave:Boolean = model.isSave
                model.isSave = false

                _syncServer(_firstSync,newCount<=0,isSave)
            }
            // Cleared synchronously, not after the sync finishes, so it stays false even if that
            // sync fails.
            _firstSync = false
        }

        requireActivity().setTitle(R.string.app_name)


        val tabs = rootView.findViewById<TabLayout>(R.id.tabLists);
        // getTabAt returns null for an out-of-range index, in which case the safe call leaves the
        // layout's default tab selected.
        val tab = tabs.getTabAt(_selectedTab)
        tab?.select()

        try {
            // Swipe recognition
            val swipe = SwipeUtil(rootView.context)
            swipe.setOnSwipeLeftToRight(
                SwipeLeftToRightAction(
                    this,
                    tabs
                )
            )
            swipe.setOnSwipeRightToLeft(
                SwipeRightToLeftAction(
                    this,
                    tabs
                )
            )
            // The rows take the touches, so the list shows them to the swipe recognition first; a
            // recognised swipe is taken from the row, which then sees no click.
            view.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // Every event, including down and move, reaches the swipe recogniser so it can
                // follow the gesture, but interception happens only when the finger lifts. Rows
                // therefore still receive the start of each touch.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                    swipe.onTouch(rv, e) && e.actionMasked == MotionEvent.ACTION_UP
            })
        }
        catch (h: Exception) {
            // A failure while setting up swipes is only logged; the list, tabs and clicks keep
            // working without swipe navigation.
            Log.e("Error", "Swipe exception", h);
        }

        tabs.addOnTabSelectedListener(TabSelectedListener(this,rootView))

        // Set on the adapter class rather than on an instance, so the most recently created list
        // fragment's callback is the one used.
        MainListAdapter.onAdapterListner = object: MainListAdapterListner {
            // Copies the clicked row into the activity-scoped TicketEditorData, which the editor
            // reads after navigation; a row without an owner is attributed to the current user.
            override fun onClickEdit(item: ContentListItem,pos:Int) {
                val model = ViewModelProvider(requireActivity())[TicketEditorData::class.java]
                model.userUnid = _userid
                model.owner = item.owner ?: _userid
                model.viewItemId = item.viewItemId
                model.unid.value = item.unid
                model.name.value = item.ticketname
                model.description.value = item.description
                model.delegate_unid.value = item.delegateunid
                model.project_unid.value = item.projectunid
                // Only the priority's kname is passed to the editor, or null when the row has no
                // priority.
                model.priority.value = item.priority?.kname
                model.progressGroup.value = item.progressgroup
                model.resubmissionon.value = item.resubmissionon
                model.isPrivate.value = item.isprivate
                model.finishedon.value = item.finishedon
                // Cleared so text typed into the log field during an earlier edit is not carried
                // into this one.
                model.log.value = ""
                model.type.value = item.getContentType()

                rootView.findNavController().navigate(R.id.action_list_to_ticketEditor)
            }
        }


        // Create a reference for the button
        val addBtn = rootView.findViewById<FloatingActionButton>(R.id.facbtnAdd)
        // Change the default color of the View.
        addBtn.setColorFilter(Color.WHITE)

        // Set a click listener for the button
        addBtn.setOnClickListener {
            // A blank model with a null viewItemId and type TICKET starts the editor on a new
            // ticket owned by the current user.
            val model = ViewModelProvider(requireActivity())[TicketEditorData::class.java]
            model.userUnid = _userid
            model.owner = _userid
            model.viewItemId = null
            model.unid.value = ""
            model.name.value = ""
            model.description.value = ""
            model.delegate_unid.value = ""
            model.project_unid.value = ""
            model.priority.value = ""
            model.progressGroup.value = ""
            model.resubmissionon.value = null
            model.isPrivate.value = false
            model.finishedon.value = null
            model.log.value = ""
            model.type.value = ContentListItem.Type.TICKET

            rootView.findNavController().navigate(R.id.action_list_to_ticketEditor)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads the selected tab only when the list has no adapter or no rows, so a list that is
        // already filled is not reloaded; shared text is handled afterwards.
        lifecycleScope.launch {
            val mainList = view.findViewById<RecyclerView>(R.id.mainList)
            if (mainList != null) {
                if (mainList.adapter == null || mainList.adapter!!.itemCount == 0) {
                    _loadDataForTab(_selectedTab,view)
                }
            }
            _handleIntent(view)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu, menu)
        // Forces icons to show for items in the overflow menu, which MenuBuilder hides by default.
        if (menu is MenuBuilder) {
            //noinspection RestrictedApi
            menu.setOptionalIconsVisible(true)
        }

        // Get the SearchView
        val item = menu.findItem(R.id.menuSearch);
        if (item != null) {
            val searchView = item.actionView as SearchView
            // The search view's inner text field has no id in the app's resources, so its
            // framework id is looked up by name at runtime to recolour the typed text.
            val id: Int = searchView.context.resources.getIdentifier(
                "android:id/search_src_text", null, null
            )
            searchView.setPadding(2, 0, 0, 0)
            searchView.setQueryHint(this.getString(R.string.search))
            val textView = searchView.findViewById<TextView>(id)
            textView.setTextColor(Color.WHITE)

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning false leaves submission to the SearchView's default handling;
                    // filtering already happens on each keystroke.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Both "" and null end up as null, so an empty search and a cleared search are
                    // treated the same way.
                    if(newText != null && newText == "")
                        _searchQuery = null;
                    else
                        _searchQuery = newText

                    // Called with false to refresh the shown list for the new query without
                    // reporting a finished sync.
                    _onSyncReady(false)

                    return true
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAbout ->{
                val rootView = requireView()

                rootView.findNavController().navigate(R.id.action_list_to_about)

                return true
            }
            // Logout happens only after the user confirms; the yes button clears local data and
            // preferences through _logoutAndResetPreferences.
            R.id.menuLogout -> {
                // Yes No Dialog
                DialogUtil.showYesNoDialog(
                    MainActivity.instance!!,
                    getString(R.string.logout),
                    getString(R.string.logout_long),
                    getString(R.string.yes), getString(R.string.no),
                    DialogInterface.OnClickListener { di: DialogInterface?, i: Int ->
                        _logoutAndResetPreferences()
                    }, LogoutNoListener
                )

                return true
            }
            // A manual sync always shows message dialogs and refreshes users and projects, and it
            // is not save-only.
            R.id.menuSyncWithServer -> {
                lifecycleScope.launch {
                    _syncServer(true,true)
                }

                return true
            }
            else -> return false
        }
    }

    /**
     * Order matters: the tables are emptied, then _firstSync is reset so the next list view runs a
     * full sync, then preferences are cleared, then the app returns to login. The view is
     * required, so this must run while the fragment has one.
     */
    private fun _logoutAndResetPreferences() {
        // tables clear
        UsersDb.clearAll()
        ProjectDb.clearAll()

        ViewItemsDb.clearAll()
        ViewItemLogsDb.clearAll()

        _firstSync = true
        // preference clear
        val prefs = requireActivity().getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()

        // Clearing every preference also removes the stored token, so any later _syncServer call
        // returns before contacting the server.
        editor.clear()
        editor.apply()

        val rootView = requireView()
        rootView.findNavController().navigate(R.id.action_list_to_login)
    }

    /**
     * When a row's swipe menu is open, back only closes it; otherwise the user is asked whether to
     * exit. Both paths return false.
     */
    override fun onBackPressed(): Boolean {
        // Is swipe menu shown
        val view = requireView().findViewById<RecyclerView>(R.id.mainList);
        if (view.adapter is MainListAdapter) {
            if ((view.adapter as MainListAdapter).isMenuShown()) {
                val adapter = view.adapter as MainListAdapter
                adapter.closeMenu()

                return false;
            }
        }

        // Yes No Dialog
        DialogUtil.showYesNoDialog(
            MainActivity.instance!!,
            getString(R.string.exit_projectxd),
            getString(R.string.exit_projectxd_long),
            getString(R.string.yes), getString(R.string.no),
            ExitYesListener, ExitNoListener
        )

        return false;
    }

    /**
     * showMsgDialogs controls the error dialogs, syncBasicData rebuilds the role and project
     * tables, and isSaveOnly stops after the upload. All results go through _onSyncReady except an
     * early return for a missing token.
     */
    suspend fun _syncServer(showMsgDialogs: Boolean,syncBasicData:Boolean,isSaveOnly:Boolean = false) {
        val context = MainActivity.instance!!;
        // Shown before any network work; the finally block dismisses it on every path, including
        // the early returns.
        val alertWait = DialogUtil
            .setProgressDialog(context, this.getString(R.string.sync_data_with_server))
        alertWait.show()

        // Created without a URL, because the URL is only known from the central login check below.
        val client = ProjektXDClient(null);

        try {
            val prefs = requireActivity()
                    .getPreferences(Context.MODE_PRIVATE)
            this._userid = prefs.getString("userunid", "") ?: ""
            var token = prefs.getString("password", "") ?: ""

            // No stored token means the user is not logged in: nothing is contacted and
            // _onSyncReady is not called.
            if (token.isBlank()) {
                return;
            }

            // The stored "id", "username" and "password" preferences are sent as user, email and
            // token to the central login check.
            val user = prefs.getString("id", "") ?: ""
            val email = prefs.getString("username", "") ?: ""


            val evalCheckData:EvaluationCheckLogin = EvaluationCheckLogin(user, email, token)
            val loginResponse: EvaluationCheckLoginResult = XDApiClient.instance.checkLogin(evalCheckData)

            // A rejected login clears all local data and preferences and sends the user back to
            // the login screen.
            if (!loginResponse.success) { // login not correct
                _logoutAndResetPreferences()
                return;
            }

            val dataResLogin: EvaluationCheckLoginData? = loginResponse.data

            // The main URL is tried first, and its init failure is swallowed. If the client is
            // still not initialised and a local URL exists, that one is tried, and its failure
            // goes to the catch blocks. If neither URL is given, the client stays uninitialised
            // and the user is logged out.
            if(dataResLogin?.url != null) {
                client.setUrl(dataResLogin.url);
                try {
                    client.init()
                } catch (e: Exception) {
                    // falls back to the local url below
                }
            }

            if (!client.isInit() && dataResLogin?.urlLocal != null) {
                client.setUrl(dataResLogin.urlLocal);
                client.init()
            }

            // mainInit runs whichever URL was chosen, and initialisation is checked only after it.
            client.mainInit();
            if (!client.isInit()) {
                _logoutAndResetPreferences()
                return;
            }
            // A server-side login failure is handled like an invalid stored login: logout and
            // return.
            var loginSuccess = client.login(email, token)
            if (!loginSuccess) {
                _logoutAndResetPreferences()
                return;
            }

            // user id save
            this._userid = client.getEnv()!!.loggedInUser.unid;

            // Roles and projects are emptied and refetched, so their existence checks only prevent
            // duplicates within this pass. Users are never cleared here and are only added when
            // their unid is missing.
            if (syncBasicData) { // Sync User / Projects
                // user / project roles sync
                UserProjectRolesDb.clearAll();

                // projects sync
                ProjectDb.clearAll()

                // Only users in the INTERN role context are fetched.
                val users = client.getUserIndex(ProjectRole.INTERN.context)
                for (currentUser in users) {
                    if (UsersDb.getUserByUnid(currentUser.unid) == null)
                        UsersDb.addUser(UsersDb.User(0, currentUser.unid, currentUser.name, 0))

                    for (role in currentUser.ProjectRoles) {
                        if (UserProjectRolesDb.getRoleByUnid(role.unid, currentUser.unid) == null) {
                            UserProjectRolesDb.addRole(
                                UserProjectRolesDb.UserProjectRole(
                                    0,
                                    currentUser.unid,
                                    role.unid,
                                    role.name,
                                    role.context,
                                    0
                                )
                            );
                        }
                    }

                    // Add a useless 'int' role for the user, otherwise he might not be displayed in the list because of the projektxd context
                    if (currentUser.ProjectRoles.isEmpty() && UserProjectRolesDb.countRoleByContext(
                            currentUser.unid,
                            UserProjectRolesDb.UserProjectRoleContext.INT
                        ) == 0
                    ) {
                        // The placeholder gets a random unid because it has no server counterpart,
                        // and it is added only when the user has no roles and no INT-context role
                        // yet.
                        UserProjectRolesDb.addRole(
                            UserProjectRolesDb.UserProjectRole(
                                0,
                                currentUser.unid,
                                UUID.randomUUID().toString(),
                                "Int",
                                UserProjectRolesDb.UserProjectRoleContext.INT.type,
                                0
                            )
                        );
                    }
                }

                // Missing project descriptions and priorities are stored as empty strings.
                val projects = client.getProjectIndex()
                for (project in projects) {
                    if (ProjectDb.getProjectByUnid(project.unid) == null) {
                        ProjectDb.addProject(
                            ProjectDb.Project(
                                0,
                                project.unid,
                                project.name,
                                project.description ?: "",
                                project.buffer,
                                project.collectionType,
                                project.priority ?: "",
                                0
                            )
                        );
                    }
                }
            }

            // Send new items. A failed upload keeps the unsent items and skips the rebuild below.
            if (!_saveData(client)) {
                // Reports failure and stops before the server lists are fetched, so the local
                // lists still hold the unsent items.
                _onSyncReady(false)
                return
            }
            // After a save-only sync, uploaded items have already been replaced by their server
            // versions in _saveData; the rest of the local lists stays as it was.
            if (isSaveOnly) { // Ready with saving changes
                _onSyncReady(true)
                return
            }

            // receive new todo items
            val queryResult = client.getTodoTicket();
            val queryResultAction = client.getTodoAction();

            // The local lists are fully replaced: ticket and action results each fill in-progress,
            // pending, reminder and finished, and every item's logs are stored under its unid.
            ViewItemsDb.clearAll()
            ViewItemLogsDb.clearAll()
            for (item in queryResult.inProgress) {

                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.TICKET,
                    ViewItemsDb.ViewItemList.INPROGRESS
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResult.pending) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.TICKET,
                    ViewItemsDb.ViewItemList.PENDING
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResult.reminder) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.TICKET,
                    ViewItemsDb.ViewItemList.REMINDER
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResult.finished) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.TICKET,
                    ViewItemsDb.ViewItemList.FINISHED
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResultAction.inProgress) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.ACTION,
                    ViewItemsDb.ViewItemList.INPROGRESS
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResultAction.pending) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.ACTION,
                    ViewItemsDb.ViewItemList.PENDING
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResultAction.reminder) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.ACTION,
                    ViewItemsDb.ViewItemList.REMINDER
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }
            for (item in queryResultAction.finished) {
                ViewItemsDb.addViewItem(
                    item,
                    ViewItemsDb.ViewItemCollectionType.ACTION,
                    ViewItemsDb.ViewItemList.FINISHED
                )
                ViewItemLogsDb.addLogs(item.Logs, item.unid)
            }

            Log.d("Info", "Sync ready!")

            _onSyncReady(true)
        }
        catch (e:ProjektXDClientVersionException) {
            Log.e("Error",e.message.toString())
            alertWait.dismiss()
            // Reports failure, but the dialog appears only for syncs started with showMsgDialogs;
            // syncs started on returning to the list fail silently.
            _onSyncReady(false)

            if(showMsgDialogs) {
                DialogUtil.showAlertDialog(MainActivity.instance!!,
                    this.getString(R.string.old_version),
                    this.getString(R.string.old_version_text))
            }
        }
        catch (e:Exception) {
            // Any other failure, such as no network or a server error, is reported as offline
            // work.
            Log.e("Error",e.message.toString())
            alertWait.dismiss()
            _onSyncReady(false)

            if(showMsgDialogs) {
                DialogUtil.showAlertDialog(
                    MainActivity.instance!!,
                    this.getString(R.string.none_network),
                    this.getString(R.string.offline_work)
                )
            }
        }
        finally {
            // The catch blocks may already have dismissed the dialog, so it is dismissed here only
            // if it is still showing.
            if(alertWait.isShowing)
                alertWait.dismiss()
        }
    }

    /**
     * Sends every locally new or changed item. Errors are caught and shown here, not rethrown, and
     * false is returned so _syncServer keeps the local lists. The first failing item stops the
     * loop: items before it are already replaced, the rest stay pending.
     */
    suspend fun _saveData(client: ProjektXDClient): Boolean {
        try {
            // Send new items
            val newItems = ViewItemsDb.getNewViewItems()
            val logComparator = ViewItemLogDateComparator()
            for (item in newItems) {
                // Empty strings become null so the server receives absent fields, and date strings
                // are converted from ISO form with ProjectDate.
                val tmpDelegate = if (item.delegate == "") null else item.delegate
                val tmpDesc = if (item.description == "") null else item.description
                val tmpFO = if (item.finishedOn == "") null else ProjectDate.isoStrToJsDate(item.finishedOn)

                val tmpProject = if (item.project == "") null else item.project
                val tmpResub =
                    if (item.resubmissionOn == "") null else ProjectDate.isoStrToJsDate(item.resubmissionOn)

                val tmpPrio = if (item.priority == "") null else item.priority

                // Only this item's new logs are sent, ordered with the date comparator, and an
                // empty description is sent as null.
                val tmpLogs = ViewItemLogsDb.getNewLogs(item.unid).toMutableList()
                val logsToSend = mutableListOf<EvaluationSendLog>()
                if (!tmpLogs.isEmpty()) {
                    tmpLogs.sortWith(logComparator);

                    for (log in tmpLogs) {
                        logsToSend.add(
                            EvaluationSendLog(
                                ProjectDate(log.logDate).toJsDateStr(),
                                if (log.description.isNotEmpty()) log.description else null,
                            )
                        );
                    }
                }

                val collType = item.collectionType
                val list = item.list

                // The progress-group flag is true exactly when the text is non-empty; the text
                // itself is sent only in that case.
                val tmpProgGroup = item.progressgroup != "";
                val tmpProgGroupText = if (tmpProgGroup) item.progressgroup else null

                when(collType) {
                    ViewItemsDb.ViewItemCollectionType.TICKET -> {
                        // A ticket whose unid contains "new:" anywhere has never been sent and is
                        // created; any other ticket is updated under its unid.
                        if(item.unid.indexOf("new:") != -1) { // Create new item
                            val itemToCreate = EvaluationTicketCreateEntry(
                                tmpDelegate,
                                tmpDesc,
                                tmpFO,
                                item.itemname,
                                tmpPrio,
                                item.isPrivate,
                                tmpProgGroup,
                                tmpProgGroupText,
                                tmpProject,
                                tmpResub
                            )
                            val result = client.createTicket(itemToCreate, logsToSend.toList());

                            // The pending row is removed by local id and its logs by the old unid
                            // before the server's copy is inserted into the same collection type
                            // and list. A created ticket therefore takes on the server's unid.
                            ViewItemsDb.removeItem(item.id.toString())
                            ViewItemLogsDb.removeLogByTicketId(item.unid)
                            ViewItemsDb.addViewItem(result, collType, list)
                            ViewItemLogsDb.addLogs(result.Logs, result.unid)
                        }
                        else { // Update item
                            val itemToUpdate = EvaluationTicketUpdateEntry(
                                tmpDelegate,
                                tmpDesc,
                                tmpFO,
                                item.itemname,
                                tmpPrio,
                                item.isPrivate,
                                tmpProgGroup,
                                tmpProgGroupText,
                                tmpProject,
                                tmpResub,
                                item.unid
                            )
                            val result = client.updateTicket(itemToUpdate, logsToSend.toList());

                            ViewItemsDb.removeItem(item.id.toString())
                            ViewItemLogsDb.removeLogByTicketId(item.unid)
                            ViewItemsDb.addViewItem(result, collType, list)
                            ViewItemLogsDb.addLogs(result.Logs, result.unid)
                        }
                    }
                    else -> {
                        // Every non-ticket item is sent as an action update; actions are never
                        // created here, and project and priority are not sent for them.
                        val itemToUpdate = EvaluationActionUpdateEntry(
                            tmpDelegate,
                            tmpDesc,
                            tmpFO,
                            item.itemname,
                            tmpProgGroup,
                            tmpProgGroupText,
                            tmpResub,
                            item.unid
                        )
                        val result = client.updateAction(itemToUpdate, logsToSend.toList());

                        ViewItemsDb.removeItem(item.id.toString())
                        ViewItemLogsDb.removeLogByTicketId(item.unid)

                        ViewItemsDb.addViewItem(result, collType, list)
                        ViewItemLogsDb.addLogs(result.Logs, result.unid)
                    }
                }
            }
        }
        catch (ex:Exception) {
            // The first failure is logged and shown in a dialog, and false is returned.
            Log.e("_saveData",ex.toString(),ex)

            // DialogUtil alertbox
            DialogUtil.showAlertDialog(
                MainActivity.instance!!,
                this.getString(R.string.sync_transfer_error),
                this.getString(R.string.sync_transfer_error_msg))
            return false
        }
        return true
    }

    /**
     * Text handed to the activity opens the editor on a new ticket with that text as its
     * description; it runs after the initial tab load in onViewCreated.
     */
    private fun _handleIntent(frag: View) {
        val intentTxt = MainActivity.instance?.getIntentText()
        if(intentTxt != null) {
            val model = ViewModelProvider(requireActivity())[TicketEditorData::class.java]
            model.userUnid = _userid
            model.owner = _userid
            model.viewItemId = null
            model.unid.value = ""
            model.name.value = ""
            model.description.value = intentTxt
            model.delegate_unid.value = ""
            model.project_unid.value = ""
            model.priority.value = ""
            model.progressGroup.value = ""
            model.resubmissionon.value = null
            model.isPrivate.value = false
            model.finishedon.value = null
            model.log.value = ""
            model.type.value = ContentListItem.Type.TICKET

            frag.findNavController().navigate(R.id.action_list_to_ticketEditor)
        }
    }

    /**
     * Restores _userid from preferences when it is still empty, then captures the user id and list
     * view and hands them to the suspending four-argument overload in the fragment's lifecycle
     * scope.
     */
    fun _loadDataForTab(tabPosition: Int,view:View) {
        if(_userid == "") { // reload the userid if not in the class variable
            val prefs: SharedPreferences =
                requireActivity().getPreferences(Context.MODE_PRIVATE)
            this._userid = prefs.getString("userunid", "") ?: ""
        }

        val iUserId = _userid;
        val mainList = requireView().findViewById<RecyclerView>(R.id.mainList);

        lifecycleScope.launch {
            _loadDataForTab(tabPosition,iUserId,mainList,view);
        }
    }
}
