/*
 * Shows locally stored ShareDataVo records as a list, reading PAGE_SIZE rows per page through
 * LocalDbFunctionHelper. Pulling up to load more increments currentPage and appends the next page.
 * Tapping a row uploads that record through UploadCenter on a new thread behind a loading dialog,
 * and on success the list is rebuilt from page 1. The load-more handler, the upload callback and
 * onCreate all share currentPage and list through getLocalList. When a load leaves the list empty,
 * the activity closes itself.
 */
package com.example.hibaby.function.review.UploadPage

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import com.alibaba.sdk.android.oss.OSSClient
import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.function.review.ReviewPage.ReviewItemClickListener
import com.example.hibaby.function.review.UploadCenter.DownloadCallBack
import com.example.hibaby.function.review.UploadCenter.UploadCenter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class UploadListActivity : BaseActivity() {
    private var refreshLayout: TwinklingRefreshLayout? = null
    var list = arrayListOf<ShareDataVo>()
    var content: RecyclerView? = null
    var sql: LocalDbFunctionHelper? = null
    private lateinit var oss: OSSClient
    private var ossmp3Name: String? = null
    private var ossimageName: String? = null
    private var ossbrdName: String? = null
    var adapter: UploadListAdapter? = null
    /**
     * A 1-based page number. Page 1 replaces the list in getLocalList, and any higher page appends
     * to it.
     */
    private var currentPage = 1
    private val PAGE_SIZE = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_upload_list)
        refreshLayout = this.findViewById<TwinklingRefreshLayout>(R.id.refresh)
        // Only pull-up load-more is enabled here. Pull-down refresh is switched off on the next
        // line.
        refreshLayout!!.setEnableLoadmore(true)
        refreshLayout!!.setEnableRefresh(false)
        refreshLayout!!.setOnRefreshListener(object :RefreshListenerAdapter(){
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The page is incremented before loading, so the first load-more fetches page 2.
                currentPage++
                getLocalList()
                // The load-more spinner is stopped after a fixed 2000 ms, whether or not the load
                // returned any rows.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        refreshLayout!!.finishLoadmore()

                    }
                }, 2000)
            }
        })
        val nav_back = findViewById<Button>(R.id.nav_back)
        nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        sql = LocalDbFunctionHelper()

        content = this.findViewById(R.id.content);
        adapter = UploadListAdapter()
        content!!.setLayoutManager(LinearLayoutManager(this))
        content!!.setAdapter(adapter)

        adapter!!.setItemClickListener(object : ReviewItemClickListener {
            override fun onItemClick(vo: ShareDataVo) {
                ossbrdName = vo.share_brdata
                ossimageName = vo.share_brimg
                ossmp3Name = vo.share_audio
                showLoadingDialog("Hi baby", "数据正在上传中")
                // The upload is started on a new thread so the click handler returns at once. Its
                // outcome comes back only through the DownloadCallBack passed to UploadCenter.
                Thread {
                    kotlin.run {
                        val callback = object : DownloadCallBack {
                            override fun downloadSuccess() {
                                dismissLoadingDialog()
                                // The uploaded record leaves the list: it is built again from page 1.
                                currentPage = 1
                                getLocalList()
                            }

                            override fun downloadFailure(msg: String) {
                                dismissLoadingDialog()
                                showToast(msg)

                            }

                        }
                        val center = UploadCenter(baseContext,callback)
                        center.uploadInfo(vo)
                    }
                }.start()
            }

        })
        // This first load uses currentPage = 1, so it replaces the list.
        getLocalList()
    }

    /**
     * Rebuilds or extends the shown list from the local store. For example, after pages 1, 2 and 3
     * of 10 rows each, list holds up to 30 records.
     */
    fun getLocalList() {
        val localInfo = sql!!.getLocalInfo(currentPage, PAGE_SIZE)
        // The rows are copied into a java.util.ArrayList so the copy can be assigned to the
        // ArrayList field.
        val list = java.util.ArrayList(localInfo)
        if (currentPage == 1) {
            this.list = list
        }else{
            this.list.addAll(list)
        }
        // An empty list closes the screen. This happens, for example, when the last local record
        // has been uploaded and page 1 comes back empty.
        if (this.list.size == 0) {
            finish()
        } else {
            adapter!!.setVoArrayList(this.list)
        }
    }

}
