/*
 * Defines the share screen's three roles: a view that the activity implements, a presenter that
 * drives it, and a tip source that returns error texts. The activity calls initPresenter before
 * any other presenter method, then getShareInfo, and then initOSSClient before the three uploads.
 * The presenter reports back only through IView callbacks and gets its messages from ITipMessage.
 */
package com.example.hibaby.function.share

import android.content.Context
import android.graphics.Bitmap

import com.example.hibaby.common.BaseContract
import com.example.hibaby.common.sql.ShareDataVo

/**
 * 分享
 */
interface ShareContract {



    /**
     * Callbacks the presenter uses to change the screen; the activity implements each one.
     */
    interface IView  : BaseContract.IView{

        //打开图片文件
        fun showImageSelectAction()

        //打开图片
        fun showImagePreViewImage(path:String)

        //展示分享图片
        fun showShareImage(bitmap: Bitmap?)

        fun finishView()

        //展示分享图片 图片路径
        fun showShareImagePath(path:String?)

        //上传进度
        fun showUploadProgress(totalSize:Long,progress:Long)


    }

    interface IPresenter{

        /**
         * Gets the values the activity reads from its launch intent, before any other presenter
         * call.
         */
        fun initPresenter(context:Context,
                          fileName:String,
                          list:List<Int>,
                          move:List<Int>,
                          type:Int,
                          dateString:String,
                          fileHr:Int)

        fun uploadImage()                    //上传图片

        fun uploadAudio()                    //上传音频

        fun uploadBRD()                      //上传BRD

        fun uploadInfoToServer(content:String) //上传后台

        fun getWaveImagePath() : String        //获取波形图路径

        /**
         * Nullable; the activity treats null or an id of 0 as having no record and then starts the
         * uploads.
         */
        fun getShareInfo() : ShareDataVo?

        fun doShare(context: Context, content: String, image: String, url: String)

        /**
         * Called on the activity's background thread, before uploadImage, uploadAudio and
         * uploadBRD.
         */
        fun initOSSClient(context: Context)


    }

    /**
     * Each method returns display text instead of showing it, so the caller chooses how to present
     * it.
     */
    interface ITipMessage :  BaseContract.ITipMessage{

        //分享错误title
        fun showShareErrorTitle() : String

        //mp3
        fun showMp3TransferError():String

        //生成波形图失败
        fun showErrorWaveImageSave():String

        //打开图片失败
        fun showErrorOpenImageSelect() : String

        //生成Hr数据失败
        fun showErrorHrDataCreate()

                : String

        //密码错误
        fun showPassWordError()
                : String


        //服务器添加数据失败
        fun showServeAddDataError()
                : String


        //服务器系统错误
        fun showServeSystemDataError()
                : String
    }
}
