package com.braberen.projektxd.db

/**
 * The app's tables and their columns. Each table and column name is its constant's name in lower
 * case, so a query may format the constant itself as well as its fieldname.
 */
enum class DatabaseSchema(val cols: Array<out COLS>) {
    VIEWITEMS(VIEWITEMS_COLS.values()),
    VIEWITEM_LOGS(VIEWITEM_LOGS_COLS.values()),
    PROJECTS(PROJECTS_COLS.values()),
    USERS(USERS_COLS.values()),
    USER_PROJECT_ROLES(USER_PROJECT_ROLES_COLS.values());

    val tablename: String
        get() = name.lowercase()

    interface COLS {
        val name: String
        val colType: String
        val isColPrimary: Boolean
        val fieldname: String
            get() = name.lowercase()
        val colFieldname: String
            get() = fieldname
    }

    // The id columns are INTEGER PRIMARY KEYs, so the database assigns them.
    enum class VIEWITEMS_COLS(override val colType: String = "TEXT", override val isColPrimary: Boolean = false) : COLS {
        ID("INTEGER", true), UNID, ISNEW("INTEGER"), COLLECTIONTYPE, ITEMNAME, DESCRIPTION, ISPRIVATE("INTEGER"),
        DELEGATE, RESUBMISSIONON, PROJECT, PRIORITY, FINISHEDON, OWNER, LISTNAME, PROGRESSGROUP,
        LEVEL("INTEGER"), LAST_UPDATE("INTEGER")
    }

    enum class VIEWITEM_LOGS_COLS(override val colType: String = "TEXT", override val isColPrimary: Boolean = false) : COLS {
        ID("INTEGER", true), TICKETID, UNID, ISNEW("INTEGER"), LOGDATE, USER, DESCRIPTION, LAST_UPDATE("INTEGER")
    }

    enum class PROJECTS_COLS(override val colType: String = "TEXT", override val isColPrimary: Boolean = false) : COLS {
        ID("INTEGER", true), UNID, PROJECTNAME, DESCRIPTION, BUFFER("INTEGER"), COLLECTION_TYPE, PRIORITY, LAST_UPDATE("INTEGER")
    }

    enum class USERS_COLS(override val colType: String = "TEXT", override val isColPrimary: Boolean = false) : COLS {
        ID("INTEGER", true), UNID, USERNAME, LAST_UPDATE("INTEGER")
    }

    enum class USER_PROJECT_ROLES_COLS(override val colType: String = "TEXT", override val isColPrimary: Boolean = false) : COLS {
        ID("INTEGER", true), USER_UNID, UNID, ROLENAME, CONTEXT, LAST_UPDATE("INTEGER")
    }
}
