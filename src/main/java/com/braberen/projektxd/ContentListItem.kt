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
        val isprivate: Boolean, val finishedo: String? = null, val unid: String? = null,
        val owner: String? = null, val list: ViewItemsDb.ViewItemList? = null,
        val level: Int = 0, val logs: List<EvaluationLog>,
        private val type: Type): MainListItem() {

    private var _showMenu: Boolean = false

    companion object {

        fun getItemBy(ticketEntry: EvaluationTodoTicketEntry): ContentListItem {

            var redate: String? = null
            if(ticketEntry.getReminder() != null && ticketEntry.getReminder() != "")
                redate = ProjectDate(ticketEntry.getReminder()).toIsoDate()

            var endt: String? = null
            if(ticketEntry.getEnd() != null && ticketEntry.getEnd() != "")
                endt = ProjectDate(ticketEntry.getEnd()).toIsoDate()

            return ContentListItem(
                    ticketname = ticketEntry.getName(),description = ticketEntry.getDescription(),
                    projectname = ticketEntry.getProject()?.getName(), projectunid = ticketEntry.getProject()?.getUnid(),
                    delegateunid = ticketEntry.getDelegated()?.getUnid(),
                    priority = Priority.getByStr(ticketEntry.getPriority()), viewPriority = Priority.getByStr(
                    ticketEntry.getPriority()
            ), progressgroup = ticketEntry.getProgressGroup()
                    ?: "", resubmissionon = redate,
                    isprivate = ticketEntry.getPrivate(), finishedo = endt,
                    unid = ticketEntry.getUnid(), owner = ticketEntry.getOwner()?.getUnid(),
                    logs = ticketEntry.getLogs(), type = Type.TICKET
            )
        }

        fun getItemBy(actionEntry: EvaluationTodoActionEntry): ContentListItem {

            var prio = Priority.NORMAL

            var projectname = ""
            var projectunid = ""
            var level = actionEntry.getLevel()

            if(actionEntry.getProject() == null) {
                if(actionEntry.getParent() != null) { // check for parent if we dont have a project
                    projectunid = actionEntry.getParent().getProject().getUnid()
                    projectname = actionEntry.getParent().getProject().getName()
                    level = actionEntry.getParent().getLevel()

                    when(actionEntry.getParent().getProject().getCollectionType()) {
                        ProjectCollectionType.ACTION.getContext() -> prio = BufferStatus.toPriority(BufferStatus.getByStr(
                                actionEntry.getParent().getProject().getBuffer()
                        ))
                        ProjectCollectionType.TICKET.getContext() -> prio = Priority.getByStr(
                                actionEntry.getParent().getProject().getPriority()
                        )
                    }
                }

            } else {
                projectunid = actionEntry.getProject().getUnid()
                projectname = actionEntry.getProject().getName()

                when(actionEntry.getProject().getCollectionType()) {
                    ProjectCollectionType.ACTION.getContext() -> prio = BufferStatus.toPriority(BufferStatus.getByStr(
                            actionEntry.getProject().getBuffer()
                    ))
                    ProjectCollectionType.TICKET.getContext() -> prio = Priority.getByStr(
                            actionEntry.getProject().getPriority()
                    )
                }
            }

            var reminder: String? = null
            if(actionEntry.getReminder() != null && actionEntry.getReminder() != "") {
                reminder = ProjectDate(actionEntry.getReminder()).toIsoDate()
            }

            var enddate: String? = null
            if(actionEntry.getEnd() != null && actionEntry.getEnd() != "") {
                enddate = ProjectDate(actionEntry.getEnd()).toIsoDate()
            }

            if(enddate == null)
                enddate = reminder

            var progrgr = actionEntry.getProgressGroup() ?: ""
            var ownerunid = ""

            if(actionEntry.getProjectRoleUser() != null) {
                ownerunid = actionEntry.getProjectRoleUser().getUnid()
            }

            return ContentListItem(
                    ticketname = actionEntry.getName(), description = actionEntry.getDescription(),
                    projectname = projectname, projectunid = projectunid, delegateunid = actionEntry.getDelegated()?.getUnid(),
                    priority = prio, viewPriority = prio, progressgroup = progrgr,
                    resubmissionon = enddate, isprivate = false, unid = actionEntry.getUnid(), owner = ownerunid,
                    level = level, logs = actionEntry.getLogs(), type = Type.ACTION
            )
        }

        fun getItemBy(viewItem: ViewItemsDb.ViewItem): ContentListItem {
            return ContentListItem(
                    viewItemId = viewItem.getId(), ticketname = if(viewItem.getItemname() == "") null else viewItem.getItemname(),
                    description = if(viewItem.getDescription() == "") null else viewItem.getDescription(),
                    projectunid = if(viewItem.getProject() == "") null else viewItem.getProject(),
                    delegateunid = if(viewItem.getDelegate() == "") null else viewItem.getDelegate(),
                    priority = Priority.getByStr(viewItem.getPriority()), viewPriority = Priority.getByStr(
                    viewItem.getPriority()
            ),
                    progressgroup = viewItem.progressgroup,
                    resubmissionon = if(viewItem.getResubmissionOn() == "") null else viewItem.getResubmissionOn(),
                    isprivate = viewItem.isPrivate(),
                    finishedo = if(viewItem.getFinishedOn() == "") null else viewItem.getFinishedOn(),
                    unid = viewItem.getUnid(), owner = viewItem.getOwner(),
                    list = viewItem.getList(), level = viewItem.getLevel(), logs = emptyList(),
                    type = when(viewItem.getCollectionType()) {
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

    fun toViewItem(): ViewItemsDb.ViewItem {
        return ViewItemsDb.ViewItem(
                id = this.viewItemId ?: 0, unid = this.unid ?: "",
                delete = false, collectionType = ViewItemsDb.ViewItemCollectionType.TICKET,
                itemname = this.ticketname ?: "", description = this.description ?: "", isPrivate = this.isprivate,
                delegate = this.delegateunid ?: "", resubmissionOn = this.resubmissionon ?: "",
                priority = this.priority?.kname ?: "", finishedOn = this.finishedo ?: "",
                list = this.list ?: ViewItemsDb.ViewItemList.INPROGRESS, progressgroup = this.progressgroup,
                level = this.level, lastSyncId = 0, project = this.projectunid ?: "", owner = this.owner ?: ""
        )
    }

    override fun getType(): Int {
        return if(isShowMenu()) {
            2
        } else {
            if(this.projectname != null && this.projectname != "") {
                1
            }
            else {
                3
            }
        }
    }
}
