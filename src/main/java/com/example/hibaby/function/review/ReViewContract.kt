/*
 * Declares the review screen's contract: the presenter loads local and server share records,
 * plays, downloads and deletes recordings, and reports each outcome through IView callbacks,
 * taking texts from ITipMessage.
 */
package com.example.hibaby.function.review

import android.content.Context

import com.example.hibaby.common.BaseContract
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.common.sql.SqlDataVo

import java.util.ArrayList

interface ReViewContract {
    // 视图更新
    interface IView : BaseContract.IView {
        /**
         * Receives the local and server records as two separate lists, not one merged list.
         */
        fun setListData(localList: ArrayList<ShareDataVo>, serverList: ArrayList<ShareDataVo>)
        fun showListData()
        fun showListViewEmpty()
        // 更新播放UI
        fun updatePlayingUI()
        fun resetPlayingUI()
        // 下载录音成功
        fun downloadSuccess(vo: ShareDataVo)
        // 下载录音失败
        fun downloadFailure(vo: ShareDataVo,msg: String)

        // 删除记录成功
        fun deleteRecordSuccess(dataVo: ShareDataVo)
        // 删除记录失败
        fun deleteRecordFailure()
    }

    /**
     * Adds review-specific texts to those of the base message contract.
     */
    interface ITipMessage : BaseContract.ITipMessage {
        fun showReviewOpenDbError(): String
        fun showDeleteRecordSuccess() : String
    }

    interface IPresenter {
        /**
         * Takes the Context here rather than in a constructor, so an implementation receives it
         * after creation.
         */
        fun initPresenter(context: Context)
        // 刷新数据
        fun refreshData()
        // 加载更多
        fun loadMoreData()
        // 播放逻辑
        fun playLogic()
        // 获取文件名称
        fun getFileName(shareId: Int): String
        // 跳转播放进度
        fun seekTo(offset: Int)

        // 改变播放录音文件
        fun changePlayFile(fileName: String)
        // 获取sql文件信息
        fun getSQLData(fileName: String): SqlDataVo?
        // 判断是否存在sql文件信息
        fun hasSQLData(fileName: String): Boolean
        // 获取当前播放录音总时长
        fun currentFileLength(fileName: String): Long

        // 下载录音
        fun downloadInfo(shareInfo: ShareDataVo)
        // 添加分享记录
        fun addRecord(shareInfo: ShareDataVo)
        // 删除录音
        fun deleteItem(dataVo: ShareDataVo)
        // 获取除已经展示的本地文件以外的文件
        fun getLocalListExcept(vo: ShareDataVo): ArrayList<ShareDataVo>
        fun stopPlay()
        fun release()
    }
}
