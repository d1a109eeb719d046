/*
 * Reads review rows from the local database a page at a time and maps each SqlIndexDataBean to a
 * ReviewDataBean carrying its id, name and dataValue.
 */
package com.example.hibaby.function.review.paging

import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.SqlIndexDataBean

import java.util.ArrayList

class ReViewDataRepository {
    private val sqlDao = LocalDbFunctionHelper()

    fun loadData(size: Int): List<ReviewDataBean> {
        // Always reads page 0, so the size alone decides how many leading rows come back.
        return loadPageData(0, size)
    }

    fun loadPageData(page: Int,size: Int): List<ReviewDataBean> {
        return convertData(sqlDao.returnIndexDataByPage(page,size))
    }

    private fun convertData (list: List<SqlIndexDataBean>): List<ReviewDataBean> {
        val beans=ArrayList<ReviewDataBean>()
        list.forEach{
            beans.add(ReviewDataBean(it.id,it.name,it.dataValue))
        }
        return beans
    }
}
