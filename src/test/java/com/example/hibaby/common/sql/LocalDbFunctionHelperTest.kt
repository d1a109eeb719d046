/*
 * Robolectric tests of the local SQLite helpers. They check that opening the main page folds
 * legacy index tables into the signed-in user's index. They also check the two ways of paging that
 * index and that deleteAll removes the database file. Each test first clears the shared
 * LocalDbHelper.instance and sets its own user. The index table name and its rows depend on that
 * user.
 */
package com.example.hibaby.common.sql

import android.Manifest
import com.example.hibaby.MainActivity
import com.example.hibaby.TestSupport
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalDbFunctionHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a distinct record name whose only varying digit is i, so it suits i from 1 to 9.
     * CommonUtils.getRecordTimestamp derives the expected record time from this name.
     */
    private fun record(i: Int) = "_f_2024_05_0${i}_n_10_p_00_p_00"

    @Before
    fun freshDatabase() {
        // Clearing the singleton makes the next initSql or init open a new helper for this test's
        // application, so no helper object from an earlier test is reused.
        LocalDbHelper.instance = null
    }

    @Test
    fun mainPageMovesLegacyIndexTablesIntoTheUsersIndex() {
        TestSupport.signIn("migrant1", "13800000053")
        val id = CommonUtils.getUserId()
        LocalDbHelper.initSql(app)
        val db = LocalDbHelper.instance!!.writableDatabase
        // Three legacy table names: one with an empty suffix, one with the account name, and one
        // with the user id after a double underscore, which differs from the current
        // "B_index_$id".
        val legacy = listOf("B_index_", "B_index__migrant1", "B_index__$id")
        legacy.forEachIndexed { i, table ->
            db.execSQL("create table $table (userId integer primary key autoincrement, name varchar(100), AvHR integer)")
            // Table i+1 gets record(i+1) with AvHR 130+i, so record(n) carries 129+n; the expected
            // rows are built the same way.
            db.execSQL("insert into $table (name, AvHR) values (?, ?)", arrayOf<Any>(record(i + 1), 130 + i))
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Building and resuming MainActivity is what runs the move of the legacy rows.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        val rows = mutableListOf<String>()
        db.rawQuery("select brdDBName, AvHR, recordTime from B_index_$id", null).use {
            while (it.moveToNext()) rows += "${it.getString(0)} ${it.getInt(1)} ${it.getLong(2)}"
        }
        // Rows come back in legacy-list order, and recordTime is in seconds. For record(1) the
        // expected row is its name, 130, and its timestamp divided by 1000.
        assertEquals((1..3).map { "${record(it)} ${129 + it} ${CommonUtils.getRecordTimestamp(record(it)) / 1000}" }, rows)
        val sql = LocalDbFunctionHelper()
        // None of the three legacy names equals the current index name, so all of them must be
        // dropped.
        legacy.filter { it != "B_index_$id" }.forEach { assertFalse(it, sql.tableIsExist(it)) }
        controller.pause().stop().destroy()
    }

    /** Two pagings of the index: by 0-based page over all rows, and by 1-based page over the rows not yet shared. */
    @Test
    fun indexPaging() {
        // The index table is named after this user id, so each test gets its own table.
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_id", "77")
        LocalDbFunctionHelper.init(app)
        val sql = LocalDbFunctionHelper()
        // Five rows with dataValue 121 to 125; the two 0L/60L arguments are the same for all of
        // them.
        for (i in 1..5) sql.addFullIndex(record(i), 120 + i, 0L, 60L)
        // Giving record(2) a share id takes it out of the "not yet shared" paging and count.
        sql.addShareId(record(2), 9)

        // A 0-based page 1 of size 2 holds rows three and four, whose ids are 1024 and 1025.
        assertEquals(listOf("1024 ${record(3)} 123", "1025 ${record(4)} 124"),
            sql.returnIndexDataByPage(1, 2).map { "${it.id} ${it.name} ${it.dataValue}" })
        // Page 2 holds only the fifth row, because five rows leave one for the last page.
        assertEquals(listOf(record(5)), sql.returnIndexDataByPage(2, 2).map { it.name })
        // Five rows minus the shared one.
        assertEquals(4, sql.checkAllCount())
        // 1-based page 1 skips the shared record(2), so it holds records 1 and 3, and page 2 holds
        // 4 and 5.
        assertEquals(listOf(record(1), record(3)), sql.getLocalInfo(1, 2).map { it.brdFileName })
        assertEquals(listOf(record(4), record(5)), sql.getLocalInfo(2, 2).map { it.brdFileName })
        // Unlike the index's recordTime column, record_time keeps the full timestamp as text,
        // without dividing by 1000.
        assertEquals(CommonUtils.getRecordTimestamp(record(4)).toString(), sql.getLocalInfo(2, 2)[0].record_time)
    }

    @Test
    fun indexByNameThenDeleteTheDatabase() {
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_id", "78")
        LocalDbFunctionHelper.init(app)
        val sql = LocalDbFunctionHelper()
        sql.addIndex(record(1))
        assertEquals(listOf(record(1)), sql.getLocalInfo(1, 10).map { it.brdFileName })
        assertTrue(app.getDatabasePath("HibabySqlite.db").exists())
        // deleteAll removes the database file itself, not only its rows.
        sql.deleteAll()
        assertFalse(app.getDatabasePath("HibabySqlite.db").exists())
    }
}
