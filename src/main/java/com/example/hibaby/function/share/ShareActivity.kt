/*
 * Screen that takes recorded data handed over in its launch intent, passes it to a presenter and
 * shows whatever the presenter reports back. openShare packs the arguments into extras and
 * initPresenter reads them back and hands them to SharePresenter before anything else runs. When
 * the presenter holds no share record, a background thread creates the OSS client and then runs
 * the image, audio and BRD uploads one after another. The send button passes the typed text to
 * uploadInfoToServer and logs an analytics count event. Loading dialogs and toasts requested by
 * the presenter are posted through the text field so they run on the UI thread.
 */
package com.example.hibaby.function.share

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.bumptech.glide.Glide
import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.common.function.preview.ImagePreviewActivity
import com.example.hibaby.common.sql.ShareDataVo

class ShareActivity : BaseActivity(),ShareContract.IView {

    companion object {
        /**
         * Request code given to startActivityForResult when the gallery is opened.
         */
        private const val INTENT_IMAGE_REQUEST = 2048

        /**
         * Extra keys: openShare writes them and initPresenter reads them, so both sides must use
         * these same constants.
         */
        private const val INTENT_FILE_NAME = "share_file_name"
        private const val INTENT_DATA = "share_data"
        private const val INTENT_MOVE_DATA = "share_move_data"
        private const val INTENT_SHARE_TYPE = "share_type"
        private const val INTENT_DATE_TIME = "share_date_time"
        private const val INTENT_AV_HR = "share_av_hr"

        /**
         * Entry point for other screens: each argument becomes one extra, and the two ints are
         * read back with a default of 0.
         */
        fun openShare(context: Context,
                      fileName:String,
                      list:ArrayList<Int>,
                      move:ArrayList<Int>,
                      type:Int,
                      dateString:String,
                      fileHr:Int) {

            val intent = Intent(context,ShareActivity::class.java)
            intent.putExtra(INTENT_FILE_NAME,fileName)
            intent.putIntegerArrayListExtra(INTENT_DATA,list)
            intent.putIntegerArrayListExtra(INTENT_MOVE_DATA,move)
            intent.putExtra(INTENT_DATE_TIME,dateString)
            intent.putExtra(INTENT_AV_HR,fileHr)
            intent.putExtra(INTENT_SHARE_TYPE,type)
            context.startActivity(intent)
        }
    }

    /**
     * Both objects are built during field initialization, before onCreate; the presenter only gets
     * its data later, in initPresenter.
     */
    private val tip: ShareContract.ITipMessage = ShareTipMessage(this)

    private var sharePresenter:ShareContract.IPresenter = SharePresenter(this, tip)

    /**
     * Horizontal upload dialog; null while none is open, replaced by showViewLoadingDialog and
     * cleared by dismissViewLoadingDialog.
     */
    private var uploadProgress:ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // Has to run first, because getShareInfo and the uploads below depend on the intent data
        // it passes in.
        initPresenter()

        val info = sharePresenter.getShareInfo()
        // Uploads start only when there is no share record or its id is 0; otherwise this block is
        // skipped.
        if (info==null || info.id==0) {
            //如何分享的话，就不在初始化这些乱七八糟的了
            Thread(Runnable {
                // The client is created first on this thread because the three uploads that follow
                // run in order on the same thread.
                sharePresenter.initOSSClient(this)
                sharePresenter.uploadImage()
                sharePresenter.uploadAudio()
                sharePresenter.uploadBRD()
            }).start()
        }

        //点击波形图
        findViewById<ImageView>(R.id.shareWaveImage).setOnClickListener {
            showImagePreViewImage(sharePresenter.getWaveImagePath())
        }

        findViewById<Button>(R.id.shareSend).setOnClickListener {
            // The text is read when the button is clicked, so it is whatever the user has typed by
            // then.
            sharePresenter.uploadInfoToServer(findViewById<EditText>(R.id.shareText).text.toString())

            val countEvent = CountEvent("share")
            JAnalyticsInterface.onEvent(this, countEvent)
        }

        findViewById<Button>(R.id.nav_back).setOnClickListener{
            this.finish()
        }
    }

    private fun initPresenter() {

        // The string and list extras are assigned to non-null types, so every launch must go
        // through openShare.
        val fileName: String = intent.getStringExtra(INTENT_FILE_NAME)
        val list: List<Int> = intent.getIntegerArrayListExtra(INTENT_DATA)
        val move: List<Int> = intent.getIntegerArrayListExtra(INTENT_MOVE_DATA)
        // The int extras default to 0 when they are absent.
        val type = intent.getIntExtra(INTENT_SHARE_TYPE,0)
        val date: String = intent.getStringExtra(INTENT_DATE_TIME)
        val hr = intent.getIntExtra(INTENT_AV_HR,0)

        sharePresenter.initPresenter(this,fileName,list,move,type,date,hr)
    }

    override fun showImageSelectAction() {

        //打开相册
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intent, INTENT_IMAGE_REQUEST);
    }

    override fun showImagePreViewImage(path: String) {
        ImagePreviewActivity.open(this,"file://"+path)
    }

    override fun showShareImage(bitmap: Bitmap?) {
        findViewById<ImageView>(R.id.shareWaveImage)?.setImageBitmap(bitmap)
    }

    override fun finishView() {
        finish()
    }

    override fun getContext(): Context {
        return this
    }


    override fun showShareImagePath(path: String?) {
        // Glide is bound to the application context, so the load follows the app's lifecycle
        // rather than this activity's.
        Glide.with(applicationContext)
                .load(path)
                .into(findViewById<ImageView>(R.id.shareWaveImage))
    }

    override fun showUploadProgress(totalSize: Long, progress: Long) {
        uploadProgress?.max = totalSize.toInt()
        uploadProgress?.progress = progress.toInt()

        // With totalSize 5000 and progress 5000 the message changes to the waiting text; any other
        // pair only moves the bar.
        if (totalSize == progress) {
            uploadProgress?.setMessage(resources.getString(R.string.share_upload_waiting))
        }
    }

    override fun showViewLoadingDialog() {
        // Closes the base loading dialog first so that only the progress dialog stays on screen.
        dismissLoadingDialog()
        uploadProgress = ProgressDialog(this)
        //设置对话框样式
        uploadProgress?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgress?.setMessage(resources.getString(R.string.share_uploading))

        // Not cancelable, so the back key cannot dismiss it while an upload runs.
        uploadProgress?.setCancelable(false)
        uploadProgress?.show()
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        // Posting through a view lets worker threads call this; the dialog is shown on the UI
        // thread.
        findViewById<EditText>(R.id.shareText).post {
            showLoadingDialog(title,message)
        }
    }

    override fun dismissViewLoadingDialog() {
        uploadProgress?.let {
            // The reference is cleared only if the dialog was showing; otherwise it is kept.
            if (it.isShowing) {
                it.dismiss()
                uploadProgress = null
            }
        }
        // The base-class dialog is dismissed as well in every case.
        dismissLoadingDialog()
    }
    override fun showViewToast(message: String?) {
        findViewById<EditText>(R.id.shareText).post {
            showToast(message)
        }
    }
}
