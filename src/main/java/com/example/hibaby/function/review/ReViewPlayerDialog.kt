/*
 * Plays back a stored heart-rate recording inside a dialog that the caller drives through
 * ReViewPlayerDialogFunctionListener. initDialog must run before showDialog: it builds a
 * HrDrawReviewView from the SqlDataVo value and move lists, sets up the time ruler and wires the
 * close, play and share buttons. updatePlayingUI shifts the curve left by one xDpiCell on each
 * call, and resetPlayingUI rewinds it. Dragging the scroll view resets that shift and turns the
 * scroll position into a seekTo offset. Closing clears hrDrawReview, and after that the UI methods
 * return early.
 */
package com.example.hibaby.function.review

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.example.hibaby.R
import com.example.hibaby.common.sql.SqlDataVo
import com.example.hibaby.function.share.ShareActivity
import com.example.hibaby.utils.DisplayUtils
import com.example.hibaby.view.HrDrawReviewView
import com.example.hibaby.view.HrLayoutReview
import com.example.hibaby.view.ReViewScrollView
import com.tandong.sa.bv.BelowView

/**
 * 回顾播放窗口
 */
class ReViewPlayerDialog(val activity: Activity) : Dialog(activity, R.style.review_dialog), ReViewScrollView.ScrollViewListener {
    /** hr绘制view */
    private var hrDrawReview: HrDrawReviewView? = null
    /** 滚动view */
    private var scrollView: ReViewScrollView? = null
    /** 播放按钮 */
    private var play: View? = null
    /** 功能接口 */
    private var functionListener: ReViewPlayerDialogFunctionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 初始化播放窗口
     * @param [sqlDataVo] 数据库数据
     * @param [fileHr] 文件hr
     * @param [fileLength] 文件长度
     * @param [fileName] 文件名称
     * @param [dateString] 文件生成时间
     * @param [function] 功能接口
     */
    fun initDialog(sqlDataVo: SqlDataVo, fileHr: Int, fileLength: Long, fileName: String, dateString: String, function: ReViewPlayerDialogFunctionListener) {
        // The layout is inflated with a null root, so its layout params come from the
        // addContentView call below.
        val dialogView = View.inflate(activity, R.layout.layout_review_dialog, null)
        // 获取数据长度
        val dataLength = sqlDataVo.value.size

        // Android needs window features requested before any content is added, so this call has to
        // stay ahead of addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        addContentView(dialogView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val dialogBgLayout = dialogView.findViewById<LinearLayout>(R.id.reviewDialogBgLayout)
        val hrLayoutReview = dialogView.findViewById<HrLayoutReview>(R.id.reviewHrLayout)
        scrollView = dialogView.findViewById(R.id.reviewDialogScroll)
        scrollView?.setScrollViewListener(this)
        functionListener = function

        // The curve view is sized from the number of samples and added in code to the background
        // layout instead of the XML layout.
        hrDrawReview = HrDrawReviewView(activity, dataLength)
        dialogBgLayout.addView(hrDrawReview)
        hrLayoutReview.length = fileLength
        hrLayoutReview.fileHr = fileHr
        hrDrawReview?.list = sqlDataVo.value
        hrDrawReview?.move = sqlDataVo.move
        hrDrawReview?.invalidate()
        // 设置比例时间尺
        hrDrawReview!!.let {
            // The ruler takes its speedScale from the curve view's curScaleX, which is read only
            // after the lists have been set.
            hrLayoutReview.speedScale = it.curScaleX
        }
        hrLayoutReview.invalidate()

        // 按钮点击事件
        initDialogEvent(dialogView, this, fileName, hrDrawReview!!.list, hrDrawReview!!.move, dateString, fileHr)

        // The listener is told which file to play only after all views and buttons have been
        // wired.
        functionListener?.changePlayFile(fileName)
    }

    /**
     * 显示窗口
     */
    fun showDialog() {
        // show() runs first so the window exists, then its width is set to the full screen width
        // while the current height attribute is kept.
        show()
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        window?.setLayout(dm.widthPixels, this.window!!.attributes.height)
    }

    /**
     * 更新播放界面
     */
    fun updatePlayingUI() {
        if (hrDrawReview == null) return
        // offsetX goes further negative on every call; for example, with xDpiCell at 4, three
        // calls leave offsetX at -12.
        hrDrawReview?.offsetX = hrDrawReview!!.offsetX - hrDrawReview!!.xDpiCell
        hrDrawReview?.invalidate()
    }

    /**
     * 重置播放界面
     */
    fun resetPlayingUI() {
        // This returns early once closeDialog has cleared the view.
        if (hrDrawReview == null) return
        hrDrawReview?.offsetX = 0f
        hrDrawReview?.invalidate()
        play?.visibility = View.VISIBLE
        scrollView?.scrollTo(0, 0)
    }

    /**
     * scrollview滚动回调
     * @param [scrollView] 滚动view
     * @param [x] x坐标
     * @param [y] y坐标
     * @param [oldx] 原x坐标
     * @param [oldy] 原y坐标
     */
    override fun onScrollChanged(scrollView: ReViewScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
        if (hrDrawReview == null) return
        var curX = x
        // The scroll is clamped to 10 px short of the curve's end. For example, with newLengthPix
        // at 1000, x = 995 is scrolled back to 990 and curX becomes 990.
        if (curX >= hrDrawReview!!.newLengthPix - 10) {
            scrollView.scrollTo(hrDrawReview!!.newLengthPix - 10, y)
            curX = hrDrawReview!!.newLengthPix - 10
        }
        // A manual scroll drops the automatic offset, so the curve position then comes only from
        // the scroll, and the play button is shown again.
        hrDrawReview?.offsetX = 0f
        hrDrawReview?.invalidate()
        play?.visibility = View.VISIBLE
        // Each xDpiCell of scroll counts as 500 units of seek offset. For example, curX = 40 with
        // xDpiCell = 4 gives 10 cells and a seek offset of 5000.
        val offset = (curX / hrDrawReview!!.xDpiCell * 500).toInt()
        functionListener?.seekTo(offset)
    }

    /**
     * 初始化按钮点击事件
     * @param [dialogView] 窗口view，用于获取view
     * @param [reviewDialog] 窗口
     * @param [fileName] 文件名字
     * @param [list] 数据
     * @param [move] move
     * @param [dateString] 打开日期
     * @param [fileHr] 文件hr
     */
    private fun initDialogEvent(dialogView: View, reviewDialog: Dialog, fileName: String, list: ArrayList<Int>, move: ArrayList<Int>, dateString: String, fileHr: Int) {
        dialogView.findViewById<ImageView>(R.id.reviewCloseHR).setOnClickListener {
            closeDialog(reviewDialog)
        }
        // Dismissing by other means, such as the back key, also goes through closeDialog, so its
        // cleanup always runs.
        reviewDialog.setOnDismissListener {
            closeDialog(reviewDialog)
        }

        play = dialogView.findViewById<Button>(R.id.reviewPlay)
        play?.visibility = View.VISIBLE
        play?.setOnClickListener {
            // The button stays hidden while playing until resetPlayingUI or a scroll shows it
            // again.
            play?.visibility = View.INVISIBLE
            functionListener?.playLogic()
        }

        dialogView.findViewById<ImageView>(R.id.reviewShare).setOnClickListener {
            showShare(it, fileName, list, move, dateString, fileHr)
        }
    }

    /**
     * 共享窗口
     * @param [v] view
     * @param [fileName] 文件名称
     * @param [list] 数据
     * @param [move] move
     * @param [dateString] 打开日期
     * @param [fileHr] 文件hr
     */
    private fun showShare(v: View, fileName: String, list: ArrayList<Int>, move: ArrayList<Int>, dateString: String, fileHr: Int) {
        // Playback is stopped before the share popup opens.
        functionListener?.stopPlay()

        val blv = BelowView(v.context, R.layout.layout_share_blv)
        // The popup is anchored below the share icon and moved up by 10 dp converted to pixels.
        // For example, a density of 3 gives -30 px.
        blv.showBelowView(v, true, (-10 * DisplayUtils.getDensity(v.context)).toInt(), 0)
        val belowView = blv.belowView
        // One listener serves all five buttons. The number passed to openShare selects the target,
        // running 1 to 5 in the order of the cases.
        val share = View.OnClickListener { targetView ->
            when (targetView.id) {
                R.id.shareWechat -> ShareActivity.openShare(v.context, fileName, list, move, 1, dateString, fileHr)
                R.id.shareWechatmoments -> ShareActivity.openShare(v.context, fileName, list, move, 2, dateString, fileHr)
                R.id.shareSina -> ShareActivity.openShare(v.context, fileName, list, move, 3, dateString, fileHr)
                R.id.shareQQ -> ShareActivity.openShare(v.context, fileName, list, move, 4, dateString, fileHr)
                R.id.shareQZone -> ShareActivity.openShare(v.context, fileName, list, move, 5, dateString, fileHr)
            }
        }
        belowView.findViewById<Button>(R.id.shareWechat).setOnClickListener(share)
        belowView.findViewById<Button>(R.id.shareWechatmoments).setOnClickListener(share)
        belowView.findViewById<Button>(R.id.shareSina).setOnClickListener(share)
        belowView.findViewById<Button>(R.id.shareQQ).setOnClickListener(share)
        belowView.findViewById<Button>(R.id.shareQZone).setOnClickListener(share)
    }

    /**
     * 关闭窗口
     * @param [reviewDialog] 窗口
     */
    private fun closeDialog(reviewDialog: Dialog) {
        // Clearing the view first makes updatePlayingUI, resetPlayingUI and onScrollChanged return
        // early from here on.
        hrDrawReview = null
        // Both the close button and the dismiss listener call this. The listener runs once the
        // dialog is no longer showing (back key, or the dismiss below), so playback is stopped
        // before the check, and dismiss runs once.
        functionListener?.stopPlay()
        if (reviewDialog.isShowing) {
            reviewDialog.dismiss()
            // play is cleared only on the call that actually dismisses the dialog.
            play = null
        }
    }

    /**
     * 窗口功能调用接口
     */
    interface ReViewPlayerDialogFunctionListener {
        /** 停止播放 */
        fun stopPlay()
        /** 当前播放逻辑 */
        fun playLogic()
        /** 滚动拖动 */
        fun seekTo(offset: Int)
        /** 关闭页面 */
        fun dismiss()
        /** 切换播放文件 */
        fun changePlayFile(fileName: String)
    }
}
