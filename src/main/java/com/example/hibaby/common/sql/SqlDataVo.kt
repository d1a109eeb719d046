package com.example.hibaby.common.sql

/**
 * The rows of one record table, column by column: value (heart rate), move (fetal-movement mark)
 * and curvalue, one entry per row in the same order. count is the number of rows expected.
 */
class SqlDataVo(count: Int) {
    val value = ArrayList<Int>(count)
    val move = ArrayList<Int>(count)
    val curvalue = ArrayList<Int>(count)
}
