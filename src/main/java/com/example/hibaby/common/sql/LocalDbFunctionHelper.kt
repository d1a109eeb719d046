/*
 * Stores heart-rate recordings in the app's SQLite database. One index table lists each recording
 * by its sample table name (brdDBName), with average rate, record time, duration and share fields.
 * Each recording's samples sit in their own table of value, fmList and curvalue rows. Every method
 * gets its database from the LocalDbHelper instance captured at construction; when that is null,
 * the method skips its database work and returns an empty or default result. The index table name
 * lives in the companion's shared index field, so init must run first: it copies rows out of the
 * other index tables and points index at the per-user table.
 */
package com.example.hibaby.common.sql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.text.TextUtils
import com.example.hibaby.utils.BeatRecordValue
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.Debuger

/**
 * Holds no state besides the two fields below; the index name sits in the companion, so every
 * instance reads and writes the same index table.
 */
class LocalDbFunctionHelper {
    /**
     * Nullable and read once at construction; every method checks it before touching the database.
     */
    private val dbHelper: LocalDbHelper? = LocalDbHelper.getInstance()
    /**
     * Used only by deleteAll to find the database file.
     */
    private val context: Context? = dbHelper?.context

    /**
     * 创建新纪录索引表
     */
    fun createIndex(): Boolean {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // Columns left out of an insert stay NULL; a NULL shareId marks a recording as unshared,
        // which getLocalInfo and checkAllCount filter on. The method returns true even without a
        // database, while an execSQL failure propagates.
        val sql = ("create table if not exists " + index
                + " (userId integer primary key autoincrement ,brdDBName varchar(100),AvHR integer,recordTime integer,shareId interger,imageUrl varchar(100),mp3Url varchar(100),brdUrl varchar(100),duration integer,backup varchar(100))")
        sqLiteDatabase?.execSQL(sql)

        return true
    }

    /**
     * 创建心率数据表，其中 userId 自增长
     */
    fun createTable(name: String): Boolean {
        val db = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        val sql = ("create table if not exists " + name
                + " (userId integer primary key autoincrement,value integer,fmList integer,curvalue integer)")

        if (db != null) {
            try {
                db.execSQL(sql)
            } catch (e: Exception) {

                // Returns false only when execSQL throws; with no database it still reports true.
                return false
            }

        }
        return true
    }


    /**
     * 添加新心率数据
     */
    fun addUserHrAndFm(name: String, value: Int, move: Int, curvalue: Int) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // The table name is spliced into the SQL, so it must be a valid SQLite identifier; only
        // the three values are bound.
        val sql = " insert into  $name  (value,fmList,curvalue) values(?,?,?)"
        val statement = sqLiteDatabase?.compileStatement(sql)

        // Each call wraps a single row in its own transaction, whereas addBeatValues puts a whole
        // list in one.
        sqLiteDatabase?.beginTransaction()
        statement?.bindLong(1, value.toLong())
        statement?.bindLong(2, move.toLong())
        statement?.bindLong(3, curvalue.toLong())
        statement?.executeInsert()
        sqLiteDatabase?.setTransactionSuccessful()
        sqLiteDatabase?.endTransaction()
        statement?.close()
    }

    /**
     * 添加索引
     */
    fun addIndex(name: String) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // Inserts a row with only brdDBName set; the other columns stay NULL until the update
        // helpers below fill them.
        val sql = StringBuffer(("insert into " + index
                + " (brdDBName) values(?)"))
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL(sql.toString(), arrayOf<Any>(name))
        }

    }

    /**
     * 删除全部索引
     */
    fun deleteIndex() {
        // Removes every index row but keeps the table itself, unlike deleteTable, which drops a
        // table.
        val sql = "delete from $index"
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        sqLiteDatabase?.execSQL(sql)
        Debuger.printfLog(sql)
    }

    /**
     * 添加全部索引
     */
    fun addFullIndex(name: String, avHr: Int, recordTimestamp: Long, duration: Long) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // recordTime receives recordTimestamp unchanged; init passes
        // CommonUtils.getRecordTimestamp(name) / 1000 here.
        val sql = " insert into  $index  (brdDBName,AvHR,duration,recordTime) values(?,?,?,?)"
        val statement = sqLiteDatabase?.compileStatement(sql)
        sqLiteDatabase?.beginTransaction()
        statement?.bindString(1, name)
        statement?.bindLong(2, avHr.toLong())
        statement?.bindLong(3, duration)
        statement?.bindLong(4, recordTimestamp)
        statement?.executeInsert()
        sqLiteDatabase?.setTransactionSuccessful()
        sqLiteDatabase?.endTransaction()
        statement?.close()
    }

    /**
     * 添加全部索引
     */
    fun addFullIndex(name: String, avHr: Int, recordTimestamp: Long) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // Leaves duration NULL, which getLocalInfo and getShareInfo read back as 0.
        val sql = " insert into  $index  (brdDBName,AvHR,recordTime) values(?,?,?)"
        val statement = sqLiteDatabase?.compileStatement(sql)
        sqLiteDatabase?.beginTransaction()
        statement?.bindString(1, name)
        statement?.bindLong(2, avHr.toLong())
        statement?.bindLong(3, recordTimestamp)
        statement?.executeInsert()
        sqLiteDatabase?.setTransactionSuccessful()
        sqLiteDatabase?.endTransaction()
        statement?.close()
    }


    fun addShareInfo(name: String, shareId: Int, imageUrl: String, mp3Url: String, brdUrl: String) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // Updates every index row whose brdDBName equals name, and inserts nothing when no row
        // matches. Setting shareId takes the recording out of getLocalInfo and checkAllCount.
        val sql = StringBuffer(("UPDATE " + index
                + " SET shareId = ?,imageUrl = ?,mp3Url = ?,brdUrl = ?"
                + " WHERE brdDBName = ?"))
        sqLiteDatabase?.execSQL(sql.toString(), arrayOf<Any>(shareId, imageUrl, mp3Url, brdUrl, name))

    }
    /**
     * Each single-column setter below builds a one-entry ContentValues for addInfo, so the row's
     * other columns are left untouched.
     */
    fun addShareId(name: String, shareId: Int) {
        val cv = ContentValues()
        cv.put("shareId", shareId)
        addInfo(name, cv)
    }

    fun addShareMp3Url(name: String, mp3Url: String) {
        val cv = ContentValues()
        cv.put("mp3Url", mp3Url)
        addInfo(name, cv)
    }

    fun addShareBrdUrl(name: String, brdUrl: String) {
        val cv = ContentValues()
        cv.put("brdUrl", brdUrl)
        addInfo(name, cv)
    }

    fun addShareImgUrl(name: String, imgUrl: String) {
        val cv = ContentValues()
        cv.put("imageUrl", imgUrl)
        addInfo(name, cv)
    }

    fun addDuration(name: String,duration:Int){
        val cv = ContentValues()
        cv.put("duration", duration)
        addInfo(name, cv)
    }

    fun addInfo(name: String, cv: ContentValues) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // Updates all rows with this brdDBName and discards the affected-row count; a name that is
        // not in the index changes nothing.
        sqLiteDatabase?.update(index, cv, "brdDBName=?", arrayOf(name))
    }

    /**
     * Creates the sample table if needed, then appends the list, mapping rtHR to value, moveFlag
     * to fmList and avgHR to curvalue. Returns false only when the create statement throws; an
     * empty list still commits an empty transaction and returns true.
     */
    fun addBeatValues(dbName: String, list: List<BeatRecordValue>): Boolean {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        val sql_beat = (" create table if not exists " + dbName
                + " (userId integer primary key autoincrement ,value integer,fmList integer,curvalue integer)")
        if (sqLiteDatabase != null) {
            try {
                sqLiteDatabase.execSQL(sql_beat)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        // fmlist reaches the fmList column because SQLite identifiers are case-insensitive.
        val sql = "insert into " + dbName + " (value,fmlist,curvalue) values (?,?,?) "
        val statement = sqLiteDatabase?.compileStatement(sql)
        // A single transaction around the loop commits all rows together instead of one at a time.
        sqLiteDatabase?.beginTransaction()
        for (temp in list) {
            statement?.bindLong(1, temp.rtHR.toLong())
            statement?.bindLong(2, temp.moveFlag.toLong())
            statement?.bindLong(3, temp.avgHR.toLong())
            statement?.executeInsert()
        }
        sqLiteDatabase?.setTransactionSuccessful()
        sqLiteDatabase?.endTransaction()
        statement?.close()

        return true
    }

    /**
     * Inserts a new index row from server data with shareId taken from data.id, so the row never
     * appears in getLocalInfo or checkAllCount. No check is made for an existing row with the same
     * brdDBName.
     */
    fun addServerInfo(data: ShareDataVo) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        val cv = ContentValues()
        cv.put("duration", data.duration)
        cv.put("AvHR", data.avg_rate)
        cv.put("mp3Url", data.share_audio)
        cv.put("brdUrl", data.share_brdata)
        cv.put("imageUrl", data.share_brimg)
        cv.put("recordTime", data.record_time)
        cv.put("brdDBName", data.brdFileName)
        cv.put("shareId", data.id)
        sqLiteDatabase?.insert(index, null, cv)
    }


    /**
     * 获取本地记录
     */
    fun getLocalInfo(currentPage: Int, pageSize: Int): ArrayList<ShareDataVo> {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        val sql = StringBuffer("SELECT * FROM $index  WHERE shareId is null  ORDER BY ID DESC ")
        // currentPage counts from 1: page 3 with pageSize 10 gives offset 20 and a limit string of
        // " 20 , 10 ", SQLite's offset,count form.
        val offset = (currentPage - 1) * pageSize
        var cursor: Cursor? = null
        if (sqLiteDatabase != null)
            // Returns only rows with no shareId, in whatever order SQLite yields them, since no
            // orderBy argument is passed.
            cursor = sqLiteDatabase.query(index, arrayOf("brdDBName", "AvHR", "recordTime", "imageUrl", "mp3Url", "brdUrl", "duration"), "shareId is null", null, null, null, null,
                    " " + offset.toString() + " , " + pageSize.toString() + "  "
            )
        if (cursor != null) {
            val columnsCount = cursor.columnCount
            // columnCount counts the seven requested columns, not rows, so a query that matches
            // nothing still returns an empty list from this branch.
            if (columnsCount > 0) {
                val infolists = ArrayList<ShareDataVo>()
                while (cursor.moveToNext()) {
                    val shareDatas = ShareDataVo()
                    var valuecolum = cursor.getColumnIndex("AvHR")
                    shareDatas.avg_rate = cursor.getInt(valuecolum)
                    valuecolum = cursor.getColumnIndex("recordTime")
                    var time = cursor.getLong(valuecolum)
                    valuecolum = cursor.getColumnIndex("brdDBName")
                    shareDatas.brdFileName = cursor.getString(valuecolum)
                    // A NULL recordTime reads as 0, so both zero and missing times fall back to
                    // the timestamp CommonUtils.getRecordTimestamp derives from the file name,
                    // stored as returned.
                    if (time <= 0) {
                        time = CommonUtils.getRecordTimestamp(shareDatas.brdFileName)
                    }
                    shareDatas.record_time = time.toString()
                    valuecolum = cursor.getColumnIndex("mp3Url")
                    val mp3 = cursor.getString(valuecolum)
                    // A NULL URL column leaves the ShareDataVo default in place rather than
                    // overwriting it with null.
                    if (mp3 != null)
                        shareDatas.share_audio = mp3
                    valuecolum = cursor.getColumnIndex("brdUrl")
                    val brd = cursor.getString(valuecolum)
                    if (brd != null)
                        shareDatas.share_brdata = brd
                    valuecolum = cursor.getColumnIndex("imageUrl")
                    val img = cursor.getString(valuecolum)
                    if (img != null)
                        shareDatas.share_brimg = img
                    valuecolum = cursor.getColumnIndex("duration")
                    shareDatas.duration = cursor.getInt(valuecolum)
                    infolists.add(shareDatas)
                }
                cursor!!.close()
                return infolists
            }
        }
        // Reached only when there is no database or no cursor.
        return arrayListOf<ShareDataVo>()
    }

    /**
     * 根据shareid获取文件名
     */
    fun getBRDFileName(shareId: Int): String {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        var filename = ""
        var cursor: Cursor? = null
        if (sqLiteDatabase != null)
            // shareId is written into the selection text as an integer. If several rows share it,
            // the last one read wins; with no match the result is the empty string.
            cursor = sqLiteDatabase.query(index, arrayOf("brdDBName"), "shareId = $shareId", null, null, null, null)
        if (cursor != null) {
            val columnCount = cursor.columnCount
            if (columnCount > 0) {
                while (cursor.moveToNext()) {
                    val infoColums = cursor.getColumnIndex("brdDBName")
                    filename = cursor.getString(infoColums)
                }
                cursor.close()
                return filename
            }
        }
        return ""
    }

    /**
     * 根据brd文件名获取详细信息
     */
    fun getShareInfo(brdFileName: String): ShareDataVo? {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        var cursor: Cursor? = null
        if (sqLiteDatabase != null)
            cursor = sqLiteDatabase.query(index, arrayOf("brdDBName", "AvHR", "recordTime", "imageUrl", "mp3Url", "brdUrl", "duration", "shareId"), " brdDBName = ?", arrayOf(brdFileName), null, null, null)
        if (cursor != null) {
            val columns = cursor.columnCount
            // A ShareDataVo comes back whenever a cursor exists, even with no matching row, and
            // then it keeps its default fields; null is returned only when there is no database.
            // If several rows have the same name, the last row read overwrites the earlier ones.
            if (columns > 0) {
                var columIndex = 0
                val shareDatas = ShareDataVo()
                while (cursor.moveToNext()) {
                    columIndex = cursor.getColumnIndex("AvHR")
                    shareDatas.avg_rate = cursor.getInt(columIndex)
                    columIndex = cursor.getColumnIndex("recordTime")
                    var time = cursor.getLong(columIndex)
                    columIndex = cursor.getColumnIndex("brdDBName")
                    shareDatas.brdFileName = cursor.getString(columIndex)
                    if (time <= 0) {
                        time = CommonUtils.getRecordTimestamp(shareDatas.brdFileName)
                    }
                    shareDatas.record_time = time.toString()
                    columIndex = cursor.getColumnIndex("mp3Url")
                    val mp3 = cursor.getString(columIndex)
                    if (mp3 != null)
                        shareDatas.share_audio = mp3
                    columIndex = cursor.getColumnIndex("brdUrl")
                    val brd = cursor.getString(columIndex)
                    if (brd != null)
                        shareDatas.share_brdata = brd
                    columIndex = cursor.getColumnIndex("imageUrl")
                    val img = cursor.getString(columIndex)
                    if (img != null)
                        shareDatas.share_brimg = img
                    columIndex = cursor.getColumnIndex("duration")
                    shareDatas.duration = cursor.getInt(columIndex)
                    columIndex = cursor.getColumnIndex("shareId")
                    // A NULL shareId reads as 0, so callers see 0 for an unshared recording.
                    shareDatas.id = cursor.getInt(columIndex)
                }
                cursor!!.close()
                return shareDatas
            }
        }
        return null
    }

    /**
     * 更新索引
     */
    fun updateIndex(name: String, avhr: Int) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // avhr is an Int written into the SQL text, while name is bound as an argument.
        val sql = StringBuffer(("update " + index + " set AvHR = " + avhr
                + " where brdDBName = ?"))
        sqLiteDatabase?.execSQL(sql.toString(), arrayOf<Any>(name))
    }

    fun deleteTable(name: String) {
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        // There is no IF EXISTS, so dropping a missing table throws; init catches this around its
        // calls.
        val sql = "DROP TABLE $name"
        sqLiteDatabase?.execSQL(sql)
        Debuger.printfLog(sql)
    }


    fun deleteIndexColumn(name: String) {
        // Removes index rows, not columns, for this brdDBName; the recording's sample table is
        // left in place, and deleteTable drops it separately.
        val sql = "delete from $index where brdDBName = ?"
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getWritableDatabase() else null
        sqLiteDatabase?.execSQL(sql, arrayOf<Any>(name))
        Debuger.printfLog(sql)
    }

    /**
     * 删除数据库
     */
    fun deleteAll() {
        // SQLiteDatabase.deleteDatabase exists from API 16, the first level above
        // ICE_CREAM_SANDWICH_MR1, so older devices skip this. The call removes the whole file,
        // including the index and every sample table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            SQLiteDatabase.deleteDatabase(context?.getDatabasePath("HibabySqlite.db"))
        }
    }


    /**
     * 获取数据
     */
    fun returnData(name: String): SqlDataVo? {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        if (sqLiteDatabase != null) {
            // Reads every row of the sample table name, and throws if that table is missing.
            // SqlDataVo gets the row count, and entry i of value, move and curvalue all come from
            // the same row.
            mcursor = sqLiteDatabase.query(name, null, null, null, null, null, null)
            if (null != mcursor) {

                val vo = SqlDataVo(mcursor.count)
                while (mcursor.moveToNext()) {
                    vo.value.add(mcursor.getInt(mcursor.getColumnIndex("value")))
                    vo.move.add(mcursor.getInt(mcursor.getColumnIndex("fmList")))
                    vo.curvalue.add(mcursor.getInt(mcursor.getColumnIndex("curvalue")))
                }
                mcursor!!.close()
                return vo
            }
        }
        // With no database, an empty SqlDataVo is returned instead of null.
        return SqlDataVo(0)
    }

    /**
     * 获取数据
     */
    fun returnIndexName(tableName: String): List<String> {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        if (sqLiteDatabase != null) {
            // Reads the name column of every row. If the table has no such column, getColumnIndex
            // returns -1 and reading it throws, which init catches.
            mcursor = sqLiteDatabase.query(tableName, null, null, null, null, null, null)
            if (null != mcursor) {
                val vo = ArrayList<String>()
                while (mcursor.moveToNext()) {
                    vo.add(mcursor.getString(mcursor.getColumnIndex("name")))
                }
                mcursor!!.close()
                return vo
            }
        }
        return ArrayList()
    }

    /**
     * 获取索引
     */
    fun returnIndexData(tableName: String): List<Int> {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        if (sqLiteDatabase != null) {
            // init pairs this list with returnIndexName's list by position, relying on the two
            // unordered queries over the same table returning rows in the same order.
            mcursor = sqLiteDatabase.query(tableName, null, null, null, null, null, null)
            if (null != mcursor) {
                val vo = ArrayList<Int>()
                while (mcursor!!.moveToNext()) {
                    vo.add(mcursor!!.getInt(mcursor!!.getColumnIndex("AvHR")))
                }
                mcursor!!.close()
                return vo
            }
        }
        return ArrayList()
    }

    /**
     * 获取限制50条的索引
     */
    fun returnIndexDataLimit50(): List<Int> {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        if (sqLiteDatabase != null) {
            // Takes the first 50 index rows in SQLite's order, shared and unshared alike.
            mcursor = sqLiteDatabase.query(index, null, null, null, null, null, null, "50")
            if (null != mcursor) {
                val vo = ArrayList<Int>()
                while (mcursor!!.moveToNext()) {
                    vo.add(mcursor!!.getInt(mcursor!!.getColumnIndex("AvHR")))
                }
                mcursor!!.close()
                return vo
            }
        }
        return ArrayList()
    }

    /**
     * 分页获取索引
     */
    fun returnIndexDataByPage(page: Int = 0, size: Int = 1): List<SqlIndexDataBean> {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        // 序号从 1024 开始依次递增
        var position = 0L
        // page counts from 0: page 2 with size 10 builds "20,10", which skips 20 rows and takes
        // 10.
        val limit = StringBuffer()
                .append(page * size).append(",").append(size).toString()

        if (sqLiteDatabase != null) {
            // The single column entry holds both names, so the generated SELECT lists brdDBName
            // and AvHR.
            mcursor = sqLiteDatabase.query(index, arrayOf("brdDBName,AvHR"), null, null, null, null, null, limit)
            if (null != mcursor) {
                val vo = ArrayList<SqlIndexDataBean>()
                while (mcursor!!.moveToNext()) {
                    val brdDBName = mcursor!!.getString(mcursor!!.getColumnIndex("brdDBName"))
                    val AvHR = mcursor!!.getInt(mcursor!!.getColumnIndex("AvHR"))
                    // position restarts at 0 on every call, so every page numbers its rows from
                    // 1024; page 1 with size 10 numbers them 1024 to 1033.
                    vo.add(SqlIndexDataBean(1024 + position++, brdDBName, AvHR))
                }
                mcursor!!.close()
                return vo
            }
        }
        return ArrayList()
    }


    /**
     * 统计未分享的索引数量
     */
    fun checkAllCount(): Int {
        var mcursor: Cursor?
        val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
        if (sqLiteDatabase != null) {
            // Uses the same shareId-is-null filter as getLocalInfo and takes the cursor's row
            // count as the result.
            mcursor = sqLiteDatabase.query(index, null, "shareId is null", null, null, null, null)
            if (null != mcursor) {
                val count = mcursor!!.getCount()
                mcursor!!.close()
                return count
            }
        }
        return 0
    }


    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     */
    fun tableIsExist(tableName: String?): Boolean {
        // A null name returns false without opening the database.
        if (tableName == null) {
            return false
        }
        var cursor: Cursor? = null
        try {
            val sqLiteDatabase = if (dbHelper != null) dbHelper.getReadableDatabase() else null
            val sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? "
            if (sqLiteDatabase != null) {
                // trim strips leading and trailing characters up to and including space, so "
                // B_index_ " matches the table B_index_.
                cursor = sqLiteDatabase.rawQuery(sql, arrayOf(tableName.trim { it <= ' ' }))
                if (cursor != null) {
                    if (cursor!!.moveToNext() && cursor!!.getInt(0) > 0) {
                        return true
                    }
                }
            }

        } catch (e: Exception) {
            // Any failure, an unavailable database included, ends in false, and the finally block
            // closes the cursor on every path.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return false
    }


    fun closeDatabase(DatabaseName: String) {
        val sqLiteDatabase: SQLiteDatabase?
        if (dbHelper != null) {
            // Closes the helper's writable database.
            sqLiteDatabase = dbHelper.writableDatabase
            sqLiteDatabase?.close()
        }
    }

    companion object {
        /**
         * The base name: one source index table is named exactly tag, and the per-user index is
         * tag followed directly by the user ID.
         */
        private val tag = "B_index_"
        /**
         * Shared by all instances; it stays equal to tag until initInter finds a non-empty user
         * ID.
         */
        private var index = tag

        fun init(context: Context) {
            // Runs before the helper below is built, because the constructor captures
            // LocalDbHelper.getInstance() into dbHelper.
            LocalDbHelper.initSql(context)
            val sql = LocalDbFunctionHelper()
            //迁移旧版索引表
            var list_old: List<String>? = null
            var list_old_avhr: List<Int>? = null
            // Each source table is read and dropped inside one try. If reading throws, the table
            // is kept and its lists stay null, so nothing is copied from it.
            if (sql.tableIsExist(tag)) {
                try {
                    list_old = sql.returnIndexName(tag)
                    list_old_avhr = sql.returnIndexData(tag)
                    sql.deleteTable(tag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            //迁移按用户名命名的索引表
            val userName = CommonUtils.getUserName()
            // These names add an underscore after tag: user name "u1" gives B_index__u1, and an
            // empty user name gives B_index__.
            var name = tag.plus("_")
            if (!TextUtils.isEmpty(userName)) {
                name = name + userName
            }
            var list: List<String>? = null
            var avhr: List<Int>? = null
            if (sql.tableIsExist(name)) {
                try {
                    list = sql.returnIndexName(name)
                    avhr = sql.returnIndexData(name)
                    sql.deleteTable(name)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            //迁移按用户ID命名的索引表
            val id = CommonUtils.getUserId()
            // Same scheme with the user ID: ID 42 gives B_index__42. When both user name and ID
            // are empty, B_index__ is checked twice, and the second check finds it already
            // dropped.
            name = tag.plus("_")
            if (!TextUtils.isEmpty(id)) {
                name = name + id
            }
            var list_user: List<String>? = null
            var list_user_avhr: List<Int>? = null

            if (sql.tableIsExist(name)) {
                try {
                    list_user = sql.returnIndexName(name)
                    list_user_avhr = sql.returnIndexData(name)
                    sql.deleteTable(name)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // index switches to the per-user name only after the source tables have been read, so
            // the addFullIndex calls below write into the new table. With an empty ID, index stays
            // B_index_, the table dropped above, which initInter recreates with the new columns.
            initInter(sql)
            var i = 0
            if (null != list_old_avhr) {
                if (null != list_old) {
                    // Names and rates are matched by position i. recordTime is
                    // CommonUtils.getRecordTimestamp(name) divided by 1000, and duration is left
                    // NULL.
                    for (temp in list_old) {
                        val l = CommonUtils.getRecordTimestamp(temp)
                        sql.addFullIndex(temp, list_old_avhr[i], l / 1000)
                        i++
                    }
                }
            }

            i = 0
            if (null != avhr) {
                if (null != list) {
                    for (temp in list) {
                        val l = CommonUtils.getRecordTimestamp(temp)
                        sql.addFullIndex(temp, avhr[i], l / 1000)
                        i++
                    }
                }
            }

            i = 0
            if (null != list_user_avhr) {
                if (null != list_user) {
                    for (temp in list_user) {
                        val l = CommonUtils.getRecordTimestamp(temp)
                        sql.addFullIndex(temp, list_user_avhr[i], l / 1000)
                        i++
                    }
                }
            }

        }

        /**
         * ID 42 gives index B_index_42, with one underscore, unlike the B_index__42 source table
         * read in init. createIndex runs only when the table is missing, and its own statement
         * also uses if not exists.
         */
        private fun initInter(sql: LocalDbFunctionHelper) {
            val id = CommonUtils.getUserId()
            if (!TextUtils.isEmpty(id)) {
                index = tag + id
            }
            if (!sql.tableIsExist(index)) {
                sql.createIndex()
            }
        }
    }
}
