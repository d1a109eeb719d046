package com.example.hibaby.function.review.paging

import android.arch.paging.PageKeyedDataSource

import com.example.hibaby.utils.Debuger

/**
 * Keys are repository page indices, starting at 0.
 */
class ReViewPageDataSource(private val repository: ReViewDataRepository) : PageKeyedDataSource<Int, ReviewDataBean>() {
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadInitial size : " + params.requestedLoadSize + " ");
        val list = repository.loadData(params.requestedLoadSize);
        // A null previous key means nothing is loaded before the initial page; the next key is 1.
        callback.onResult(list, null, 1)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadAfter size : " + params.requestedLoadSize + "  page:" + params.key);
        val list = repository.loadPageData(params.key,params.requestedLoadSize)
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
