/*
 * Checks how the review list's paged data source hands out full-index rows in pages keyed by page
 * number. The initial load gives no previous key and next key 1, and a load after key 1 gives next
 * key 2. Three rows are written, and each returned row is told apart by its value. The last part
 * shows that the page after an initial load starts past the rows that load returned, even when a
 * smaller page size is asked for later.
 */
package com.example.hibaby.function.review.paging

import android.arch.paging.PageKeyedDataSource
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.LocalDbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReViewPageDataSourceTest {
    @Test
    fun theIndexComesInPagesByKey() {
        // Drops any helper instance kept from an earlier test, so that init below sets the
        // database up for this test's application.
        LocalDbHelper.instance = null
        LocalDbFunctionHelper.init(RuntimeEnvironment.getApplication())
        val names = listOf("_f_2026_01_02_n_10_p_00_p_00", "_f_2026_01_03_n_10_p_00_p_00", "_f_2026_01_04_n_10_p_00_p_00")
        // Row i gets value 110 + i, so the rows hold 110, 111 and 112, with the last two arguments
        // the same on every row; the names are in date order, and the pages return them in that
        // order.
        names.forEachIndexed { i, n -> LocalDbFunctionHelper().addFullIndex(n, 110 + i, 0L, 2L) }
        // The factory's result is cast to the concrete source so that loadInitial and loadAfter
        // can be called directly, with no PagedList driving them.
        val source = ReViewPageDataSourceFactory(ReViewDataRepository()).create() as ReViewPageDataSource
        var got = listOf<Pair<String, Int>>()
        var keys = listOf<Int?>()
        // The assertions just after the call need onResult to have run inside loadInitial, since
        // nothing waits for it.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(2), object : PageKeyedDataSource.LoadInitialCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, previousPageKey: Int?, nextPageKey: Int?) {
                got = data.map { it.name to it.dataValue }
                keys = listOf(previousPageKey, nextPageKey)
            }
        })
        assertEquals(listOf(names[0] to 110, names[1] to 111), got)
        assertEquals(listOf(null, 1), keys)
        source.loadAfter(PageKeyedDataSource.LoadParams(keys[1]!!, 2), object : PageKeyedDataSource.LoadCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, adjacentPageKey: Int?) {
                got = data.map { it.name to it.dataValue }
                keys = listOf(adjacentPageKey)
            }
        })
        assertEquals(listOf(names[2] to 112), got)
        // Even past the last of the three rows, the key given is 2, not null.
        assertEquals(listOf(2), keys)
        // An initial load larger than the pages after it: page 1 starts after it.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(2), object : PageKeyedDataSource.LoadInitialCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, previousPageKey: Int?, nextPageKey: Int?) {}
        })
        // If pages were counted by this size alone, page 1 with size 1 would be the second row;
        // the expected third row shows that page 1 begins after the two rows the initial load
        // returned.
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 1), object : PageKeyedDataSource.LoadCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, adjacentPageKey: Int?) { got = data.map { it.name to it.dataValue } }
        })
        assertEquals(listOf(names[2] to 112), got)
    }
}
