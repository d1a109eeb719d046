package com.example.hibaby.common.sql

/**
 * One row of a page of the record index: a position number, the record's table name and its
 * average heart rate.
 */
class SqlIndexDataBean(val id: Long, val name: String, val dataValue: Int)
