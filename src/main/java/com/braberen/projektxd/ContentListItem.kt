/*
 * Holds the model for one content row in the main list, built from an API ticket entry, an API
 * action entry or a stored ViewItem row, and converted back into a ViewItem for storage. The
 * companion factories normalize each source: non-empty dates go through ProjectDate.toIsoDate, and
 * blank stored strings become null. Action items also take their project, priority and sometimes
 * their level from their own project or their parent's project. getType picks the row layout from
 * the per-item menu flag and the project name, so toggling setShowMenu changes the layout that the
 * list asks for next.
 */
package com.braberen.projektxd

import com.braberen.projektxd.api.BufferStatus
import com.braberen.projektxd.api.EvaluationLog
import com.braberen.projektxd.api.EvaluationTodoActionEntry
import com.braberen.projektxd.api.EvaluationTodoTicketEntry
import com.braberen.projektxd.api.Priority
import com.braberen.projektxd.api.ProjectCollectionType
import com.braberen.projektxd.db.ViewItemsDb
import com.braberen.projektxd.utils.ProjectDate

/**
 * @param resubmissionon if NULL -> no resubmission date
 */
class ContentListItem(
        val viewItemId: Int? = null, val ticketname: String? = null,
        val description: String? = null, var projectname: String? = null, val projectunid: String? = null,
        val delegateunid: String? = null,
        val priority: Priority? = null, var viewPriority: Priority? = null,
        var progressgroup: String = "", val resubmissionon: String? = null,
        val isprivate: Boolean, val finishedon: String? = null, val unid: String? = null,
        val owner: String? = null, val list: ViewItemsDb.ViewItemList? = null,
        val level: Int = 0, val logs: List<EvaluationLog>,
        private val type: Type): MainListItem() {

    /**
     * Per-item menu state that getType reads; a new item starts with the menu hidden.
     */
    private var _showMenu: Boolean = false

    companion object {

        /**
         * For a ticket, priority and viewPriority come from the same string, finishedon takes the
         * converted end date, and the project fields stay null when Project is null.
         */
        fun getItemBy(ticketEntry: EvaluationTodoTicketEntry): ContentListItem {

            var redate: String? = null
            // Null and empty reminders both leave redate null, which means no resubmission date.
            if(ticketEntry.reminder != null && ticketEntry.reminder != "")
                redate = ProjectDate(ticketEntry.reminder).toIsoDate()

            var endt: String? = null
            if(ticketEntry.end != null && ticketEntry.end != "")
                endt = ProjectDate(ticketEntry.end).toIsoDate()

            return ContentListItem(
                    ticketname = ticketEntry.name,description = ticketEntry.description,
                    projectname = ticketEntry.Project?.name, projectunid = ticketEntry.Project?.unid,
                    delegateunid = ticketEntry.Delegated?.unid,
                    priority = Priority.getByStr(ticketEntry.priority), viewPriority = Priority.getByStr(
                    ticketEntry.priority
            ), progressgroup = ticketEntry.progressGroup
                    ?: "", resubmissionon = redate,
                    isprivate = ticketEntry.private, finishedon = endt,
                    unid = ticketEntry.unid, owner = ticketEntry.Owner?.unid,
                    logs = ticketEntry.Logs, type = Type.TICKET
            )
        }

        /**
         * For an action, the project comes from the action itself, or from its parent when the
         * action has none. Without either, the name and unid stay empty and the priority stays
         * NORMAL.
         */
        fun getItemBy(actionEntry: EvaluationTodoActionEntry): ContentListItem {

            var prio = Priority.NORMAL

            var projectname = ""
            var projectunid = ""
            var level = actionEntry.level

            if(actionEntry.Project == null) {
                if(actionEntry.Parent != null) { // check for parent if we dont have a project
                    projectunid = actionEntry.Parent.Project.unid
                    projectname = actionEntry.Parent.Project.name
                    // With no project of its own, the action takes its parent's level instead of
                    // its own.
                    level = actionEntry.Parent.level

                    // A project collectionType that matches neither ACTION nor TICKET leaves the
                    // priority at NORMAL.
                    when(actionEntry.Parent.Project.collectionType) {
                        // Action projects rank by buffer status, mapped to a Priority; ticket
                        // projects carry a priority string directly.
                        ProjectCollectionType.ACTION.context -> prio = BufferStatus.toPriority(BufferStatus.getByStr(
                                actionEntry.Parent.Project.buffer
                        ))
                        ProjectCollectionType.TICKET.context -> prio = Priority.getByStr(
                                actionEntry.Parent.Project.priority
                        )
                    }
                }

            } else {
                projectunid = actionEntry.Project.unid
                projectname = actionEntry.Project.name

                when(actionEntry.Project.collectionType) {
                    ProjectCollectionType.ACTION.context -> prio = BufferStatus.toPriority(BufferStatus.getByStr(
                            actionEntry.Project.buffer
                    ))
                    ProjectCollectionType.TICKET.context -> prio = Priority.getByStr(
                            actionEntry.Project.priority
                    )
                }
            }

            var reminder: String? = null
            if(actionEntry.reminder != null && actionEntry.reminder != "") {
                reminder = ProjectDate(actionEntry.reminder).toIsoDate()
            }

            var enddate: String? = null
            if(actionEntry.end != null && actionEntry.end != "") {
                enddate = ProjectDate(actionEntry.end).toIsoDate()
            }

            // For actions, resubmissionon holds the end date, or the reminder when there is no
            // end. For example, an empty end with a non-empty reminder gives resubmissionon the
            // converted reminder, and finishedon stays null.
            if(enddate == null)
                enddate = reminder

            var progrgr = actionEntry.progressGroup ?: ""
            var ownerunid = ""

            // Without a ProjectRoleUser, the owner is an empty string rather than null.
            if(actionEntry.ProjectRoleUser != null) {
                ownerunid = actionEntry.ProjectRoleUser.unid
            }

            return ContentListItem(
                    ticketname = actionEntry.name, description = actionEntry.description,
                    projectname = projectname, projectunid = projectunid, delegateunid = actionEntry.Delegated?.unid,
                    priority = prio, viewPriority = prio, progressgroup = progrgr,
                    resubmissionon = enddate, isprivate = false, unid = actionEntry.unid, owner = ownerunid,
                    level = level, logs = actionEntry.Logs, type = Type.ACTION
            )
        }

        /**
         * Turns the empty strings of a stored row back into null, reversing toViewItem.
         * projectname and logs cannot be restored, so such an item gets TYPE_CONTENT_SMALL until a
         * caller sets projectname.
         */
        fun getItemBy(viewItem: ViewItemsDb.ViewItem): ContentListItem {
            return ContentListItem(
                    viewItemId = viewItem.id, ticketname = if(viewItem.itemname == "") null else viewItem.itemname,
                    description = if(viewItem.description == "") null else viewItem.description,
                    projectunid = if(viewItem.project == "") null else viewItem.project,
                    delegateunid = if(viewItem.delegate == "") null else viewItem.delegate,
                    priority = Priority.getByStr(viewItem.priority), viewPriority = Priority.getByStr(
                    viewItem.priority
            ),
                    progressgroup = viewItem.progressgroup,
                    resubmissionon = if(viewItem.resubmissionOn == "") null else viewItem.resubmissionOn,
                    isprivate = viewItem.isPrivate,
                    finishedon = if(viewItem.finishedOn == "") null else viewItem.finishedOn,
                    unid = viewItem.unid, owner = viewItem.owner,
                    list = viewItem.list, level = viewItem.level, logs = emptyList(),
                    type = when(viewItem.collectionType) {
                        // Any collection type other than TICKET becomes an ACTION item.
                        ViewItemsDb.ViewItemCollectionType.TICKET -> Type.TICKET
                        else -> Type.ACTION
                    }
            )
        }
    }

    enum class Type {
        TICKET, ACTION
    }

    fun getContentType(): Type {
        return type
    }

    // menu visibility is kept per item
    override fun isShowMenu(): Boolean {
        return _showMenu
    }

    override fun setShowMenu(showMenu: Boolean) {
        _showMenu = showMenu
    }

    /**
     * Null fields are stored as empty strings, a missing viewItemId as id 0 and a missing list as
     * INPROGRESS. isNew is always false and lastUpdate is always 0. projectname, viewPriority and
     * logs are not written to the row.
     */
    fun toViewItem(): ViewItemsDb.ViewItem {
        return ViewItemsDb.ViewItem(
                id = this.viewItemId ?: 0, unid = this.unid ?: "",
                isNew = false,
                collectionType = if (type == Type.ACTION) ViewItemsDb.ViewItemCollectionType.ACTION else ViewItemsDb.ViewItemCollectionType.TICKET,
                itemname = this.ticketname ?: "", description = this.description ?: "", isPrivate = this.isprivate,
                delegate = this.delegateunid ?: "", resubmissionOn = this.resubmissionon ?: "",
                priority = this.priority?.kname ?: "", finishedOn = this.finishedon ?: "",
                list = this.list ?: ViewItemsDb.ViewItemList.INPROGRESS, progressgroup = this.progressgroup,
                level = this.level, lastUpdate = 0, project = this.projectunid ?: "", owner = this.owner ?: ""
        )
    }

    /**
     * The menu flag wins over the project name. A shown menu gives TYPE_CONTENT_SHOW_MENU;
     * otherwise a non-empty projectname gives TYPE_CONTENT, and a null or "" projectname gives
     * TYPE_CONTENT_SMALL.
     */
    override fun getType(): Int {
        return if(isShowMenu()) {
            TYPE_CONTENT_SHOW_MENU
        } else {
            if(this.projectname != null && this.projectname != "") {
                TYPE_CONTENT
            }
            else {
                TYPE_CONTENT_SMALL
            }
        }
    }
}
