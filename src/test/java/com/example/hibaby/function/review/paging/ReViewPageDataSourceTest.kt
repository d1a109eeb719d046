package com.example.hibaby.function.review.paging

import android.arch.paging.PageKeyedDataSource
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import com.example.hibaby.R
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
    fun theIndexComesInPagesByKeyAndShowsInTheAdapter() {
        LocalDbHelper.instance = null
        LocalDbFunctionHelper.init(RuntimeEnvironment.getApplication())
        val names = listOf("_f_2026_01_02_n_10_p_00_p_00", "_f_2026_01_03_n_10_p_00_p_00", "_f_2026_01_04_n_10_p_00_p_00")
        names.forEachIndexed { i, n -> LocalDbFunctionHelper().addFullIndex(n, 110 + i, 0L, 2L) }
        val source = ReViewPageDataSourceFactory(ReViewDataRepository()).create() as ReViewPageDataSource
        var got = listOf<String>()
        var keys = listOf<Int?>()
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(2), object : PageKeyedDataSource.LoadInitialCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, previousPageKey: Int?, nextPageKey: Int?) { got = data.map { it.name }; keys = listOf(previousPageKey, nextPageKey) }
        })
        assertEquals(names.take(2), got)
        assertEquals(listOf(null, 1), keys)
        val page = object : PageKeyedDataSource.LoadCallback<Int, ReviewDataBean>() {
            override fun onResult(data: List<ReviewDataBean>, adjacentPageKey: Int?) { got = data.map { it.name }; keys = listOf(adjacentPageKey) }
        }
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 2), page)
        assertEquals(listOf(names[2]) to listOf(2), got to keys)
        source.loadBefore(PageKeyedDataSource.LoadParams(0, 2), page)
        assertEquals(names.take(2) to listOf(-1), got to keys)

        val adapter = ReViewPageAdapter(object : ReViewPageAdapter.AllDataRepositoryCountListener { override val count = 3 })
        adapter.submitList(ReViewDataRepository().loadData(3))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val row = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 1) }.itemView
        assertEquals("2026-01-03 10:00:00", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(true, row.findViewById<TextView>(R.id.HR_label).text.contains("111"))
    }
}
