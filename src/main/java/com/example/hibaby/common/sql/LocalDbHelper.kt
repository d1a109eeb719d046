package com.example.hibaby.common.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's one SQLite database, "HibabySqlite.db". Its tables (the record index and one table
 * per record) are created by LocalDbFunctionHelper as they are needed, so onCreate makes none.
 */
class LocalDbHelper private constructor(val context: Context) :
        SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DB_NAME = "HibabySqlite.db"
        private const val DB_VERSION = 1

        /**
         * Null until initSql has run.
         */
        @JvmField
        var instance: LocalDbHelper? = null

        @Synchronized
        fun initSql(context: Context) {
            if (instance == null) {
                instance = LocalDbHelper(context.applicationContext)
            }
        }

        fun getInstance(): LocalDbHelper? {
            return instance
        }
    }
}
