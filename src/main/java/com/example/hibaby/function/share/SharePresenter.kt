/*
 * Prepares and shares a fetal heart recording. initPresenter derives local paths for the WAV, BRD
 * text and JPEG wave image from fileName, loads any saved share record and redraws the image if it
 * is missing. The three upload methods put the BRD, image and audio into an OSS bucket
 * asynchronously, each skipping when its remote key is already known and storing the key on
 * success. uploadInfoToServer posts the keys and recording stats once all three exist, saves the
 * returned id and calls doShare. initPresenter must run before the other methods because of its
 * lateinit fields, and uploads do nothing until initOSSClient has set oss.
 */
package com.example.hibaby.function.share

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.MP3Converter
import com.example.hibaby.utils.ShareHelper
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Keeps per-recording state across calls, so one instance serves a single fileName and a single
 * share target.
 */
class SharePresenter(private val shareView: ShareContract.IView, private val shareTipMessage: ShareContract.ITipMessage): ShareContract.IPresenter{

    /**
     * These lateinit fields are set only in initPresenter; any upload or share called earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fileName : String
    private lateinit var list : List<Int>
    private lateinit var move : List<Int>
    private var dateString : String? = null
    /**
     * Chooses the share channel in doShare: 1 to 5 map to platforms and any other value shows an
     * error toast.
     */
    private var type : Int = 0
    private var fileHr : Int = 0

    private lateinit var context: Context
    private var pathWav : String? = null      // wav文件地址
    private var pathBRD : String? = null      // brd文件地址
    var pathWaveImage: String = ""   // 胎心波图片的本地地址

    /**
     * Stays null until initOSSClient runs; every asyncPutObject goes through a safe call, so
     * uploads are then silently skipped.
     */
    private var oss : OSSClient? = null
    private var shareInfo: ShareDataVo? = null

    /**
     * A null or empty key means the upload has not finished yet; initPresenter seeds all three
     * keys from the saved share record.
     */
    private var ossmp3Name : String? = ""     // 上传文件至服务器的名称
    private var ossimageName : String? = ""     // 上传文件至服务器的名称
    private var ossbrdName : String? = ""     // 上传文件至服务器的名称
    /**
     * Kept so an upload callback that resumes a waiting share posts the same text the user typed.
     */
    private var comment :  String = ""        // 分享的评论内容


    private val sql = LocalDbFunctionHelper()

    /**
     * Sets every field, then makes sure a wave image file exists and gives its path, or on save
     * failure the bitmap itself, to the view.
     */
    override fun initPresenter(context:Context, fileName: String, list: List<Int>, move: List<Int>, type:Int, dateString: String, fileHr : Int) {
        this.fileName = fileName
        this.list = list
        this.move = move
        this.dateString = dateString
        this.type = type
        this.fileHr = fileHr
        this.context  = context
        // The WAV is both the MP3 encoder input and the file uploaded if encoding fails.
        pathWav = FileUtils.getWavDir() + fileName + ".wav"
        pathBRD = FileUtils.getBRDDir() + fileName + ".txt"
        pathWaveImage = FileUtils.getImgDir() + fileName +".jpeg"

        // With no saved record shareInfo is null, all three keys become null and every upload
        // method does its work.
        shareInfo = sql.getShareInfo(fileName)
        ossbrdName = shareInfo?.share_brdata
        ossimageName = shareInfo?.share_brimg
        ossmp3Name = shareInfo?.share_audio

        // 判断分享文件是否存在，如果不存在重新生成
        if(!FileUtils.isFileExists (pathWaveImage)){
            // 使用本地数据生成分享图片
            val bitmap = BitmapUtil().createShareWaveBitmap(context, list, move, fileHr, dateString)
            // If saving fails, the view gets the bitmap in memory instead, so it is not recycled
            // and the method returns early.
            if(!saveWavBitmap(bitmap)){
                shareView.showViewToast(shareTipMessage.showErrorWaveImageSave())
                shareView.showShareImage(bitmap)
                return
            }
            // Recycled only after saving, because the view is given the file path, not this
            // bitmap.
            bitmap.recycle()
            shareView.showShareImagePath(pathWaveImage)
        }else{
            shareView.showShareImagePath(pathWaveImage)
        }
    }

    override fun getShareInfo(): ShareDataVo? {
        return shareInfo
    }

    // 上传原始胎心数据
    override fun uploadBRD() {
        if(!ossbrdName.isNullOrEmpty()) return
        // 生成分享文件
        if(!FileUtils.createBRDFile(list, move, fileHr, pathBRD!!)){
            shareView.showViewToast(shareTipMessage.showErrorHrDataCreate())
            return
        }
        val bucketName = HiBabyConst.bucketName
        // For fileName "rec1" the key is "hibaby/brd/hibabyrec1.txt"; the same string is stored on
        // success.
        val objectKey = "hibaby/brd/hibaby" + fileName + ".txt"
        val put = PutObjectRequest(bucketName, objectKey, pathBRD)
        oss?.asyncPutObject(put, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(
                    request: PutObjectRequest,
                    result: PutObjectResult
            ) {
                ossbrdName = "hibaby/brd/hibaby" + fileName + ".txt" // 保存远端服务器路径
                // Only a share left waiting by uploadInfoToServer resumes here; it calls
                // uploadInfoToServer again, which checks whatever keys are still missing.
                if(needUploadServer){
                    shareView.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
            ) {
                // 请求异常
                clientException?.printStackTrace()
                uploadFailed(serviceException)
            }

        })
    }

    /**
     * A service-side upload failure shows a toast; a client-side (network) failure shows one only
     * when a share waits. Either closes the waiting loading dialog.
     */
    private fun uploadFailed(serviceException: ServiceException?) {
        if (serviceException != null) {
            if(needUploadServer){
                shareView.dismissViewLoadingDialog()
            }
            shareView.showViewToast(shareTipMessage.showServeSystemDataError())
        } else if (needUploadServer) {
            shareView.dismissViewLoadingDialog()
            shareView.showViewToast(shareTipMessage.showNetWorkError())
        }
    }

    // 上传图片文件
    override fun uploadImage() {
        // Uploads the image file prepared by initPresenter; it is not redrawn here.
        if(!ossimageName.isNullOrEmpty()) return
        val bucketName = HiBabyConst.bucketName
        val objectKey = "hibaby/imgs/hibaby" + fileName + ".jpeg"
        val put = PutObjectRequest(bucketName, objectKey, pathWaveImage)
        oss?.asyncPutObject(put, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(
                    request: PutObjectRequest,
                    result: PutObjectResult
            ) {
                ossimageName = "hibaby/imgs/hibaby" + fileName + ".jpeg" // 保存远端服务器路径
                if(needUploadServer){
                    shareView.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
            ) {
                // 请求异常
                clientException?.printStackTrace()
                uploadFailed(serviceException)
            }

        })
    }

    // 上传声音文件
    override fun uploadAudio() {
        if(!ossmp3Name.isNullOrEmpty()) return
        // 将胎心音转移至MP3
        var isMp3Created = false
        val pathMP3 = FileUtils.getMp3Dir() + fileName + ".mp3"
        // An MP3 file that already exists is taken as encoded and uploaded directly; otherwise an
        // empty file is created first and then filled by the encoder.
        if(!File(pathMP3).exists()){
            File(pathMP3).createNewFile()
            isMp3Created = true
        }
        if(isMp3Created){
            // 生产新mp3文件,并上传oss
            Thread{
                try {
                    MP3Converter.encodePcmToMp3(pathWav!!, pathMP3)
                    uploadMp3(pathMP3)
                }catch (e: Exception){
                    // If encoding fails, its MP3 is removed (a later call encodes again), the WAV is
                    // uploaded instead and its key becomes ossmp3Name, so the audio name may end in ".wav".
                    File(pathMP3).delete()
                    shareView.showViewToast(shareTipMessage.showMp3TransferError())
                    // 上传pcm文件
                    uploadWav(pathWav!!)
                }
            }.start()

        }else{
            uploadMp3(pathMP3)
        }
    }


    /**
     * The key always ends in ".mp3" whatever the path, and success stores it in ossmp3Name.
     */
    fun uploadMp3(path: String) {
        // 上传Mp3文件
        val bucketName = HiBabyConst.bucketName
        val objectKey = "hibaby/mp3/hibaby" + fileName + ".mp3"
        val put = PutObjectRequest(bucketName, objectKey, path)
        oss?.asyncPutObject(put, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(
                    request: PutObjectRequest,
                    result: PutObjectResult
            ) {
                ossmp3Name = "hibaby/mp3/hibaby" + fileName + ".mp3" // 保存远端服务器路径
                if(needUploadServer){
                    shareView.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
            ) {
                // 请求异常
                clientException?.printStackTrace()
                uploadFailed(serviceException)
            }

        })
    }

    fun uploadWav(path: String) {
        // 上传wav文件
        val bucketName = HiBabyConst.bucketName
        // The WAV fallback goes into the same mp3 folder, so only the extension tells the two
        // kinds of audio key apart.
        val objectKey = "hibaby/mp3/hibaby" + fileName + ".wav"
        val put = PutObjectRequest(bucketName, objectKey, path)
        oss?.asyncPutObject(put, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(
                    request: PutObjectRequest,
                    result: PutObjectResult
            ) {
                ossmp3Name = "hibaby/mp3/hibaby" + fileName + ".wav" // 保存远端服务器路径
                if(needUploadServer){
                    shareView.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
            ) {
                // 请求异常
                clientException?.printStackTrace()
                uploadFailed(serviceException)
            }

        })
    }


    /**
     * Set when a share is requested before all three names are known; each image, BRD or audio
     * upload success then re-enters uploadInfoToServer, which checks again.
     */
    private var needUploadServer = false
    /**
     * Either shares a record that already has a server id, or registers a new share once all three
     * uploads have finished.
     */
    override fun uploadInfoToServer(content: String) {
        // 判断是否已经上传至服务器,如果已经上传直接跳转至分享
        if(shareInfo != null && shareInfo!!.id != 0){
            doShare(context, content, pathWaveImage, HiBabyConst.shareUrl + shareInfo!!.id)
            return
        }
        // 具备上传服务器的条件
        comment = content
        // Checked in the order image, BRD, audio; the first missing key picks the dialog text, and
        // that upload's success callback brings the flow back here.
        if(ossimageName.isNullOrEmpty()){
            // 图片未上传, 等待图片上传完毕
            shareView.showViewLoadingDialog("Hi Baby", "图片正在上传中")
            needUploadServer = true
            return
        }
        if(ossbrdName.isNullOrEmpty()){
            // Brd未上传, 等待brd文件上传完毕
            shareView.showViewLoadingDialog("Hi Baby", "数据正在上传中")
            needUploadServer = true
            return
        }
        if(ossmp3Name.isNullOrEmpty()){
            // Mp3未上传, 等待mp3文件上传完毕
            shareView.showViewLoadingDialog("Hi Baby", "音频文件正在上传中")
            needUploadServer = true
            return
        }

        // The default text is used only for the share message; the "text" parameter below sends
        // content as it is, even when empty.
        val shareText = if(content.isEmpty()){
            "分享我家宝宝的胎语"
        }else{
            content
        }
        // 生成分享信息
        val vo = ShareVo()
        // The token is serialized to JSON, XXTEA-encrypted to Base64 and URL-encoded into the
        // query parameter "i".
        vo.token = CommonUtils.getUserToken() ?: ""
        val encryptStr = XXTEA.encryptToBase64String(JSON.toJSONString(vo), HiBabyConst.XXTEA_KEY)
        val url = HiBabyConst.shareIdUrl + "?i=" + CommonUtils.toURLEncoded(encryptStr)
        // Converted to Int for the "duration" parameter; recordTime is the recording timestamp
        // divided by 1000.
        val length = CommonUtils.getPCMFileLength(fileName)

        OkGo.post<String>(url)
                .tag(this)
                .params("recordTime", CommonUtils.getRecordTimestamp(fileName) / 1000)
                .params("avgRate", fileHr)
                .params("duration", length.toInt())
                .params("audio", ossmp3Name)
                .params("brd", ossbrdName)
                .params("img", ossimageName)
                .params("text", content)
                .execute(object : BaseHttpStringCallback(shareView.getContext()){
                    override fun onSuccess(response: Response<String>) {
                        shareView.dismissViewLoadingDialog()
                        val body = response.body()
                        try{
                            // A parse error or missing data throws and is caught below, which
                            // shows the generic server error toast.
                            val responseModel = JSONObject.parseObject(body, BaseResponseModel::class.java)
                            val shareResultVo = JSONObject.parseObject(responseModel.data, ShareResultVo::class.java)

                            if(responseModel.err == 0){
                                // Saving the id lets a later initPresenter load it into shareInfo,
                                // so the next share skips the post; the keys were checked
                                // non-empty before posting.
                                sql.addShareInfo(fileName, shareResultVo.id.toInt(), ossimageName!!, ossmp3Name!!, ossbrdName!!)
                                doShare(this@SharePresenter.context, shareText, pathWaveImage, HiBabyConst.shareUrl + shareResultVo.id)
                            }
                            else if(responseModel.err != 0){
                                shareView.showViewToast(responseModel.msg)
                            }
                        }catch (e: Exception){
                            shareView.showViewToast("服务器异常")
                        }
                    }

                    // Closes any waiting dialog and shows the error text given by
                    // BaseHttpStringCallback.
                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        Log.v("====response", response.toString())
                        shareView.dismissViewLoadingDialog()
                        shareView.showViewToast(errorMessage)
                    }

                })
    }

    /**
     * Each known type passes the application context to ShareHelper and then closes the view; an
     * unknown type leaves the view open and appends "0" to the error title.
     */
    override fun doShare(context: Context, content: String, image: String, url: String){
        when(type){
            1 -> {
                ShareHelper.getShareHelper().shareWeixin(context.applicationContext, content, image, url)
                shareView.finishView()
            }
            2 -> {
                ShareHelper.getShareHelper().shareWeixinMoments(context.applicationContext, content, image, url)
                shareView.finishView()
            }
            3 -> {
                ShareHelper.getShareHelper().shareSina(context.applicationContext, content, image, url)
                shareView.finishView()
            }
            4 ->{
                ShareHelper.getShareHelper().shareTencent(context.applicationContext, content, image, url)
                shareView.finishView()
            }
            5 -> {
                ShareHelper.getShareHelper().shareQZone(context.applicationContext, content, image, url)
                shareView.finishView()
            }
            else -> shareView.showViewToast(shareTipMessage.showShareErrorTitle() + "0")
        }
    }

    /**
     * 获取胎心波形图片的地址
     */
    override fun getWaveImagePath(): String {
        return pathWaveImage
    }


    /***
     * 存储胎心波形图片
     */
    private fun saveWavBitmap(bitmap : Bitmap) : Boolean{
        // Writes the bitmap to pathWaveImage as a JPEG at quality 100; false on a missing
        // directory or IO error lets initPresenter show the bitmap instead.
        try {
            // 创建一个输出流对象
            val out = FileOutputStream(pathWaveImage)
            // 设置输出流参数
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }



    override fun initOSSClient(context: Context) {
        // Credentials come from OSSAuthCredentialsProvider built with HiBabyConst.OSSToken, not
        // from keys stored in the app.
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.OSSToken)
        val conf = ClientConfiguration()
        // Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds; a failed request is retried
        // at most twice before onFailure runs.
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        oss = OSSClient(context, HiBabyConst.OSSEndpoint, credentialProvider, conf)
    }


}
