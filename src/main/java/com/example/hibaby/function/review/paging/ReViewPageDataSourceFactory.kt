/*
 * Creates a new ReViewPageDataSource over the given repository each time the paging library asks
 * for a data source.
 */
package com.example.hibaby.function.review.paging

import android.arch.paging.DataSource

class ReViewPageDataSourceFactory(private val repository: ReViewDataRepository) : DataSource.Factory<Int, ReviewDataBean>() {
    override fun create(): DataSource<Int, ReviewDataBean> {
        return ReViewPageDataSource(repository);
    }
}
