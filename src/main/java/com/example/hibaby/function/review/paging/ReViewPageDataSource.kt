package com.example.hibaby.function.review.paging

import android.arch.paging.PageKeyedDataSource

import com.example.hibaby.utils.Debuger

/**
 * Keys are page indices, starting at 0. The initial load may be larger than a page, so the pages
 * after it start where it ends.
 */
class ReViewPageDataSource(private val repository: ReViewDataRepository) : PageKeyedDataSource<Int, ReviewDataBean>() {
    /** Rows brought by the initial load. */
    private var initialCount = 0

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadInitial size : " + params.requestedLoadSize + " ");
        val list = repository.loadData(params.requestedLoadSize);
        initialCount = list.size
        // A null previous key means nothing is loaded before the initial page; the next key is 1.
        callback.onResult(list, null, 1)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadAfter size : " + params.requestedLoadSize + "  page:" + params.key);
        // Page n (n >= 1) is the n-th page of requestedLoadSize rows after the initial ones.
        val offset = initialCount + (params.key - 1) * params.requestedLoadSize
        val list = repository.loadData(offset + params.requestedLoadSize).drop(offset)
        if (list != null)
            callback.onResult(list, params.key + 1)

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadBefore size : " + params.requestedLoadSize + "  page:" + params.key);
        val list = repository.loadPageData(params.key,params.requestedLoadSize)
        if (list != null)
            callback.onResult(list, params.key-1)
    }

}
