/*
 * Shows a list of recordings, with server entries first and local ones after, and passes list
 * loading, swipe-to-delete, download and playback requests to reviewPresenter. The presenter
 * answers through the IView methods, such as setListData, deleteRecordSuccess and downloadSuccess.
 * reviewPresenter is never assigned here, so it must be set from outside before onViewCreated for
 * initPresenter to run. dataModel holds the merged list that both the adapter and
 * SwipeDeleteCallback index into. Tapping a row either plays it at once or first downloads its
 * info and then plays from downloadSuccess.
 */
package com.example.hibaby.function.review

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.example.hibaby.R
import com.example.hibaby.common.BaseFragment
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.function.review.ReviewPage.ReviewItemClickListener
import com.example.hibaby.function.review.ReviewPage.ReviewPageAdapter
import com.example.hibaby.function.review.UploadPage.UploadListActivity
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.BallPulseView

import java.util.Date

/**
 * Review
 */
class ReviewFragment : BaseFragment(), ReViewContract.IView, ReviewItemClickListener {

    /**
     * Set from outside. DeleteClickListener and the player dialog callbacks reach the presenter
     * through this field, as well as this class.
     */
    var reviewPresenter: ReViewContract.IPresenter? = null
    /**
     * Public so SwipeDeleteCallback and UndoClickListener can notify it. Stays null until
     * onViewCreated creates it.
     */
    var adapter: ReviewPageAdapter? = null
    /**
     * Only one player dialog is tracked. It is set back to null when the dialog reports dismiss.
     */
    private var reViewPlayerDialog: ReViewPlayerDialog? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var uploadTipCell: RelativeLayout? = null
    private var uploadTipLB: TextView? = null

    /**
     * SwipeDeleteCallback reads rows from this list by adapter position, so it relies on the
     * adapter showing this list in this order.
     */
    var dataModel: ArrayList<ShareDataVo> = ArrayList()

    /**
     * Returns the host activity as non-null. It throws if the fragment is not attached.
     */
    override fun getContext(): Context {
        return activity!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        val root = inflater.inflate(R.layout.fragment_review, null)
        uploadTipCell = root.findViewById(R.id.uploadTipCell) as RelativeLayout?
        uploadTipLB = root.findViewById(R.id.uploadTipTF) as TextView?
        refreshLayout = root.findViewById(R.id.refresh) as TwinklingRefreshLayout?
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only if reviewPresenter was assigned before the view was created.
        reviewPresenter?.initPresenter(activity!!)

        adapter = ReviewPageAdapter()
        // Row clicks come back to this fragment through onItemClick.
        adapter!!.setItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.reviewListView).layoutManager =
                LinearLayoutManager(this@ReviewFragment.context)
        view.findViewById<RecyclerView>(R.id.reviewListView).adapter = adapter

        uploadTipCell!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@ReviewFragment.activity, UploadListActivity::class.java)
                startActivity(intent)
            }
        })

        refreshLayout!!.apply {
            // Pull-to-refresh is turned off. Only the bottom load-more footer is used.
            setEnableRefresh(false)
            setAutoLoadMore(true)
            val footerView = BallPulseView(this@ReviewFragment.context)
            footerView.setAnimatingColor(this@ReviewFragment.resources.getColor(R.color.colorPrimary))
            setBottomView(footerView)
            setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    super.onLoadMore(refreshLayout)
                    reviewPresenter?.loadMoreData()
                    // The footer closes after a fixed 2000 ms, whenever loadMoreData itself
                    // finishes.
                    Handler().postDelayed(LoadMoreRunnable(refreshLayout),2000)
                }
            })
        }
        initSwipeToDelete()
    }

    override fun setListData(localList: ArrayList<ShareDataVo>, serverList: ArrayList<ShareDataVo>) {
        // Load-more is offered only when the server returned at least 10 entries. With 9 it is
        // turned off; with 10 or more it is on.
        refreshLayout?.setEnableLoadmore(serverList.size >= 10)
        dataModel.clear()
        dataModel.addAll(serverList)
        if (localList.isNotEmpty()) {
            // Only the first local record's time is checked, and that time is read from its file
            // name.
            val time = CommonUtils.getRecordTimestamp(localList[0].brdFileName)
            val differ = Date().time - time
            // The tip is hidden only for a single local record made within the last 30 s (30 *
            // 1000 ms). For example, one record 12 s old hides it, while two records, or one
            // record 31 s old, show it with the count.
            if (localList.size == 1 && differ <= 30 * 1000) {
                uploadTipCell!!.visibility = View.GONE
            } else {
                uploadTipCell!!.visibility = View.VISIBLE
                uploadTipLB!!.text = "您有" + localList.size.toString() + "条数据未上传"
            }

            // Local records go after the server ones, so they appear at the end of the list.
            dataModel.addAll(localList)
        } else {
            uploadTipCell!!.visibility = View.GONE
        }
        adapter!!.setShareDataList(dataModel)
        if (dataModel.isEmpty()) {
            showListViewEmpty()
        } else {
            showListData()
        }
    }

    private fun initSwipeToDelete() {
        val itemTouchHelper =
                ItemTouchHelper(SwipeDeleteCallback(this))

        itemTouchHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.reviewListView))
    }

    /**
     * Rebinds every row, so a row swiped for a delete that failed is drawn as before.
     */
    override fun deleteRecordFailure() {
        if (null != adapter) adapter!!.notifyDataSetChanged()
    }

    /**
     * Removes the record from dataModel by equality and redraws the whole list. It then works out
     * the upload tip again from the presenter's local list without the deleted record, using the
     * same one-record, 30-second rule as setListData.
     */
    override fun deleteRecordSuccess(dataVo: ShareDataVo) {
        dataModel.remove(dataVo)
        if (null != adapter) adapter!!.notifyDataSetChanged()
        if (dataModel.isEmpty()) {
            showListViewEmpty()
        } else {
            showListData()
        }
        // Uses !!, so this line needs reviewPresenter to be set.
        val leftData = reviewPresenter!!.getLocalListExcept(dataVo)
        if (leftData.isNotEmpty()) {
            val leftTime = CommonUtils.getRecordTimestamp(leftData[0].brdFileName)
            val leftDiffer = Date().time - leftTime
            if (leftData.size == 1 && leftDiffer <= 30 * 1000) {
                uploadTipCell!!.visibility = View.GONE
            } else {
                uploadTipCell!!.visibility = View.VISIBLE
                uploadTipLB!!.text = "您有" + leftData.size.toString() + "条数据未上传"
            }
        } else {
            uploadTipCell!!.visibility = View.GONE
        }

    }

    override fun onItemClick(vo: ShareDataVo?) {
        if (null == reviewPresenter || vo == null) return
        var fileName = vo.brdFileName
        // For a positive id, the file name is fetched from the presenter and stored back on vo
        // before it is checked.
        if (vo.id > 0) {
            fileName = reviewPresenter!!.getFileName(vo.id)
            vo.brdFileName = fileName
        }
        if (fileName.isEmpty()) {
            // An empty name gets one built from "hibaby" plus an MD5 of the user id and the record
            // time string. The record is then added, and its info is downloaded.
            vo.brdFileName =
                    "hibaby" + CommonUtils.toMd5(CommonUtils.getUserId() + CommonUtils.getRecordTimeStr(vo.record_time))
            reviewPresenter?.addRecord(vo)
            reviewPresenter?.downloadInfo(vo)
        } else {
            val mp3Path = FileUtils.getMp3Dir() + vo.brdFileName + ".mp3"
            val wavPath = FileUtils.getWavDir() + vo.brdFileName + ".wav"

            // Playback starts at once only when a wav or mp3 file already exists for the name.
            // Otherwise the info is downloaded first.
            if (FileUtils.isFileExists(wavPath) || FileUtils.isFileExists(mp3Path)) {
                val hasData = reviewPresenter?.hasSQLData(vo.brdFileName)
                // A null result counts as having data, so only an explicit false leads to a
                // download.
                if (hasData != false) {
                    playBeatRate(vo.brdFileName, vo.avg_rate, getDuration(vo), this.getRecordDateStr(vo))
                } else {
                    reviewPresenter?.downloadInfo(vo)
                }
            } else {
                reviewPresenter?.downloadInfo(vo)
            }
        }

    }

    override fun downloadFailure(vo: ShareDataVo, msg: String) {
        dismissViewLoadingDialog()
        showViewToast(msg)
    }

    /**
     * Playback is posted to the list view, so it runs on the main thread after the current
     * message. The loading dialog is dismissed both before posting and inside the posted task.
     */
    override fun downloadSuccess(vo: ShareDataVo) {
        dismissLoadingDialog()
        view!!.findViewById<RecyclerView>(R.id.reviewListView).post(object : Runnable {
            override fun run() {
                dismissViewLoadingDialog()
                playBeatRate(vo.brdFileName, vo.avg_rate, getDuration(vo), getRecordDateStr(vo))
            }
        })
    }

    fun getRecordDateStr(vo: ShareDataVo): String {
        // Names containing "_f_" have their date read from the name itself. Other names use a
        // formatted record_time.
        return if (vo.brdFileName.contains("_f_")) {
            CommonUtils.getDateStringByFileName(vo.brdFileName)
        } else {
            CommonUtils.getRecordTimeStr(vo.record_time)
        }
    }

    fun getDuration(vo: ShareDataVo): Int {
        // A duration of 0 is replaced by the presenter's current file length, converted to Int.
        // For example, duration 0 gives currentFileLength(name).toInt(), while duration 95 gives
        // 95.
        return if (vo.duration == 0 && reviewPresenter != null) {
            reviewPresenter!!.currentFileLength(vo.brdFileName).toInt()
        } else {
            vo.duration
        }
    }

    /**
     * @param fileName 文件名
     * @param avgRate 平均心率值
     * @param duration  时长
     */
    fun playBeatRate(fileName: String, avgRate: Int, duration: Int, dateString: String) {
        // The dialog is built only when the presenter returns SQL data for the file. The play
        // event below is sent in either case.
        reviewPresenter?.getSQLData(fileName)?.apply {

            // A new dialog replaces any one tracked before.
            this@ReviewFragment.reViewPlayerDialog = ReViewPlayerDialog(activity!!)
            reViewPlayerDialog?.initDialog(this, avgRate, duration.toLong(), fileName, dateString, object : ReViewPlayerDialog.ReViewPlayerDialogFunctionListener {
                override fun playLogic() {
                    reviewPresenter?.playLogic()
                }

                override fun stopPlay() {
                    reviewPresenter?.stopPlay()
                }

                override fun changePlayFile(fileName: String) {
                    reviewPresenter?.changePlayFile(fileName)
                }

                override fun seekTo(offset: Int) {
                    reviewPresenter?.seekTo(offset)
                }

                override fun dismiss() {
                    // Clearing the reference makes updatePlayingUI and resetPlayingUI do nothing
                    // until the next playBeatRate call.
                    reViewPlayerDialog = null
                }
            })

            reViewPlayerDialog?.showDialog()
        }

        val countEvent = CountEvent("play")
        JAnalyticsInterface.onEvent(activity, countEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any playback through the presenter when the fragment is destroyed.
        reviewPresenter?.stopPlay()
    }

    override fun onResume() {
        super.onResume()
        // Page timing starts here and ends in onPause under the same page name.
        JAnalyticsInterface.onPageStart(activity, "历史")
        // Asks the presenter to reload the list every time the fragment resumes.
        reviewPresenter?.refreshData()
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "历史")
    }

    override fun showListViewEmpty() {
        // reviewFileTip is the empty-list message. It is shown here when there are no rows, and
        // hidden again by showListData.
        if (view!!.findViewById<TextView>(R.id.reviewFileTip) != null) view!!.findViewById<TextView>(R.id.reviewFileTip).visibility =
                View.VISIBLE
    }

    override fun showListData() {
        if (view!!.findViewById<TextView>(R.id.reviewFileTip) != null) view!!.findViewById<TextView>(R.id.reviewFileTip).visibility =
                View.GONE
    }

    override fun updatePlayingUI() {
        this.reViewPlayerDialog?.updatePlayingUI()
    }

    override fun resetPlayingUI() {
        this.reViewPlayerDialog?.resetPlayingUI()
    }

    override fun showViewLoadingDialog() {
        // Uses an empty title with the downloading string as the message.
        showLoadingDialog("", resources.getString(R.string.app_downloading))
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        showToast(message)
    }

}
