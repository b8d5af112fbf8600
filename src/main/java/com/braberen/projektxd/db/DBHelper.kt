package com.braberen.projektxd.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context /* or activity */) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * Raising this runs onUpgrade, which drops and recreates every table, losing stored rows.
         */
        private const val DATABASE_VERSION = 10
        private const val DATABASE_NAME = "projectXD.db"

        // Declare the instance at the class level as a companion object
        private var _instance: DBHelper? = null

        // Create a getter for the instance variable
        fun getInstance(): DBHelper? = _instance

        // Function to initialize the instance
        fun initInstance(context: Context/*activity*/) {
            // Only the first call builds the helper. The application context keeps it from holding
            // an activity.
            if (_instance == null) {
                _instance = DBHelper(context.applicationContext)
            }
        }
    }



    override fun onCreate(db: SQLiteDatabase?) {
        // Create your tables here
        for (e in DatabaseSchema.values()) {
            // Columns are joined with commas, so a primary "a TEXT" and "b INTEGER" give "CREATE
            // TABLE t(a TEXT PRIMARY KEY,b INTEGER)".
            var createCmd = ""
            for (col in e.cols) {
                if (createCmd != "") {
                    createCmd += ","
                }
                createCmd += col.colFieldname + " " + col.colType
                if (col.isColPrimary) {
                    createCmd += " PRIMARY KEY"
                }
            }
            createCmd = "CREATE TABLE " + e.tablename + "(" + createCmd + ")"

            db?.execSQL(createCmd)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        // This method is called when the database version changes

        for (e in DatabaseSchema.values()) {
            // IF EXISTS skips tables absent from the old version. Tables no longer in
            // DatabaseSchema are not dropped.
            val createCmd = "DROP TABLE IF EXISTS " + e.tablename

            db?.execSQL(createCmd)
        }

        // Recreate the tables using the onCreate function
        onCreate(db)
    }
}
