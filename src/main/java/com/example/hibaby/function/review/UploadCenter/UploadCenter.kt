/*
 * Uploads three files for one recording to Aliyun OSS (a JPEG wave image, a heart-rate text file
 * and an MP3), then posts their object keys with the recording's time, average rate and duration
 * to the share server. uploadInfo starts one worker thread for each file whose key is still empty.
 * Each upload's success path stores the key in its field, writes it to the local database and
 * calls requestSuccess. uploadInfo and requestSuccess share the three key fields and the
 * isUploadedServer flag under the object lock, so only one server post is started while the flag
 * is set. Any failure is passed to the DownloadCallBack as a message.
 */
package com.example.hibaby.function.review.UploadCenter

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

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
import com.example.hibaby.R
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.common.sql.SqlDataVo
import com.example.hibaby.function.share.ShareResultVo
import com.example.hibaby.function.share.ShareVo
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.MP3Converter
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

/**
 * 上传中心
 */
class UploadCenter(val context: Context,listener: DownloadCallBack) {
    private var oss: OSSClient? = null
    //心率是否成功上传到服务器
    @Volatile var isUploadedServer = false  //是否上传成功标识
    //失败时的提示信息
    val network_error  = "网络异常"
    //数据库操作Helper
    var sql: LocalDbFunctionHelper? = null
    //回调
    var uploadListener: DownloadCallBack? = null

    /**
     * Object keys of finished uploads. A null or empty key makes uploadInfo start that upload
     * again, and requestSuccess posts to the server only once all three are set.
     */
    private var ossimageName: String? = null   //图片上传之后得到的路径
    private var ossbrdName: String? = null //心率文件上传之后得到的路径
    private var ossmp3Name:String? = null //声音上传之后得到的路径
    /**
     * The OSS client and the database helper are built here, so later code can use sql with !! and
     * only has to check oss.
     */
    init {
        initOSSClient(context) //初始化客户端
        sql = LocalDbFunctionHelper()
        uploadListener = listener
    }

    /**
     * Rebuilds the heart-rate text file from the SQLite table named by brdFileName, using its
     * values, movement data and the average rate. It then uploads the file under a key made from
     * the MD5 of user id plus file name.
     */
    private fun uploadBRD(dataVo: ShareDataVo) {
        val brdFileName = dataVo.brdFileName
        //获取sql数据
        val sqlData = getSQLData(brdFileName)
        // A missing table means there is no local heart-rate record, so the share fails here and
        // ossbrdName stays empty.
        if (sqlData == null) {
            requestFailure("未找到本地心率信息")
            return

        }
        val brdFilePath = FileUtils.getBRDDir() + brdFileName + ".txt"
        //将sql数据转换为本地文件
        val trans = FileUtils.createBRDFile(sqlData.value, sqlData.move, dataVo.avg_rate, brdFilePath)
        if (!trans) {
            requestFailure("心率信息不全")
            return
        }
        //开始上传到OSS
        val md5 = CommonUtils.toMd5(CommonUtils.getUserId() + brdFileName)
        //oss上传路劲
        val brdUpload =
            PutObjectRequest(
                HiBabyConst.getBucketName(),
                "hibaby/brd/hibaby$md5.txt",
                brdFilePath
            )
        // If oss is null, no upload is started and no callback is made, so the listener hears
        // nothing for this file.
        if(oss != null){
            oss!!.asyncPutObject(brdUpload, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    // The key is set on the OSS callback thread. The database write and
                    // requestSuccess are posted to the main looper, so the final check for this
                    // file runs there.
                    ossbrdName = "hibaby/brd/hibaby$md5.txt"
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(object : Runnable{
                        override fun run() {
                            sql!!.addShareBrdUrl(dataVo.brdFileName,ossbrdName!!)
                            requestSuccess(dataVo)
                        }
                    })
                }

                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    requestFailure(context.getString(R.string.app_error_network))
                }

            })
        }
    }
    /**
     * 获取SQLite数据
     */
    private fun getSQLData(fileName: String): SqlDataVo? {
        // Returns null when no table named fileName exists; uploadBRD and uploadImage both treat
        // that as a failure.
        return if (sql!!.tableIsExist(fileName)) {
            sql!!.returnData(fileName)
        } else {
            null
        }
    }


    /**
     * 上传图片
     */
    private fun uploadImage(dataVo: ShareDataVo){
        val fileName = dataVo.brdFileName
        // An image left by an earlier share is reused. Only when it is missing is a wave bitmap
        // drawn from the SQLite data, the average rate and the formatted record time.
        var imgName = FileUtils.getImgDir() + fileName + ".jpeg"
        if (!FileUtils.isFileExists(imgName)) { //如果不存在当前生成的图片文件
            val sqlVo = getSQLData(fileName)
            if (sqlVo == null) {
                requestFailure("生成图片失败")
                return
            }
            val bitmap =
                BitmapUtil().createShareWaveBitmap(context, sqlVo.value, sqlVo.move, dataVo.avg_rate, CommonUtils.getRecordTimeStr(dataVo.record_time))
            // Writes the bitmap as a JPEG at quality 100. False means the file could not be opened
            // or written, and the share is reported as failed.
            val ret = saveWavBitmap(bitmap, imgName)
            if (!ret) {
                requestFailure( "生成图片失败")
                return
            }
            bitmap.recycle()
        }
        //用户ID与文件名的MD5作为名称
        val md5 = CommonUtils.toMd5(CommonUtils.getUserId() + fileName)
        //oss上传路径
        val wavImg =
            PutObjectRequest(HiBabyConst.getBucketName(),"hibaby/imgs/hibaby$md5.jpeg",imgName)
        //开始上传
        if(oss != null){
        oss!!.asyncPutObject(wavImg,object : OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    ossimageName = "hibaby/imgs/hibaby$md5.jpeg"
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(object : Runnable{
                        override fun run() {
                            sql!!.addShareImgUrl(dataVo.brdFileName,ossimageName!!)
                            requestSuccess(dataVo)
                        }
                    })
                }
                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    requestFailure(network_error)
                }

            })
        }
    }


    /**
     * 保存Wave的Bitmap到本地
     * @param bitmap Bitmap
     * @param imgName String
     * @return Boolean
     */
    private fun saveWavBitmap(bitmap: Bitmap,imgName: String): Boolean {
        // Returns true only when compress, flush and close all finish without an exception. An
        // unopenable path gives FileNotFoundException and any other IOException also gives false.
        try {
            val out: FileOutputStream = FileOutputStream(imgName)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * 上传Mp3到服务器
     * @param dataVo ShareDataVo
     */
    private fun uploadAudio(dataVo: ShareDataVo){
        val fileName = dataVo.brdFileName
        val wavFileName = FileUtils.getWavDir() + fileName + ".wav"
        val mp3FileName = FileUtils.getMp3Dir() + fileName + ".mp3"
        // The MP3 is encoded from the WAV recording only when it is absent or has length 0, for
        // example an empty file left by createNewFile. Both branches then upload the MP3 file at
        // that path.
        if(!File(mp3FileName).exists() || File(mp3FileName).length()<=0L){
            //mp3未生成
            File(mp3FileName).createNewFile()
            MP3Converter.encodePcmToMp3(wavFileName!!, mp3FileName)
            uploadMp3(dataVo)
        }else{
            uploadMp3(dataVo)
        }

    }

    /**
     * 上传Mp3文件
     * @param dataVo ShareDataVo
     */
    private fun uploadMp3(dataVo: ShareDataVo){
        val fileName = dataVo.brdFileName
        val mp3FileName = FileUtils.getMp3Dir() + fileName + ".mp3"
        // Uses the same MD5 of user id plus file name as the image and heart-rate keys, so the
        // three objects for one recording differ only by folder and extension.
        val md5 = CommonUtils.toMd5(CommonUtils.getUserId()+fileName)
        //oss上传路径
        val mp3Upload = PutObjectRequest(HiBabyConst.getBucketName(),"hibaby/mp3/hibaby$md5.mp3",mp3FileName)
        //开始上传
        if(oss != null){
            oss!!.asyncPutObject(mp3Upload,object : OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(
                request: PutObjectRequest, result: PutObjectResult) {
                    ossmp3Name = "hibaby/mp3/hibaby$md5.mp3"
                    sql!!.addShareMp3Url(dataVo.brdFileName,ossmp3Name!!)
                    requestSuccess(dataVo)

                }
                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    requestFailure(network_error)
                }
            })
        }
    }



    /**
     * 分享入口
     * @param shareDataVo ShareDataVo
     */
    @Synchronized
    fun uploadInfo(shareDataVo: ShareDataVo) {
        //生成图片
        if (ossimageName.isNullOrEmpty()) {
            //OSS还未上传照片
            Thread(object : Runnable {
                // Looper.prepare gives this worker thread a message queue so Handler-based code
                // run on it has a Looper to bind to; once the upload call returns, quitSafely lets
                // Looper.loop run what is already queued and return, so the thread ends.
                override fun run() {
                    Looper.prepare()
                    uploadImage(shareDataVo)
                    Looper.myLooper()!!.quitSafely()
                    Looper.loop()
                }
            }).start()
        }
        //生成brd
        if (ossbrdName.isNullOrEmpty()) {
            //OSS还未上传心率文件
            Thread(object : Runnable {
                override fun run() {
                    Looper.prepare()
                    uploadBRD(shareDataVo)
                    Looper.myLooper()!!.quitSafely()
                    Looper.loop()
                }
            }).start()

        }
        // Each file gets its own thread, so the three uploads run in parallel. A call made while
        // an upload is still running starts it again, because its key is set only on success.
        if(ossmp3Name.isNullOrEmpty()){//如果Mp3未上传
            Thread(object :Runnable{
                override fun run() {
                    Looper.prepare()
                    uploadAudio(shareDataVo)
                    Looper.myLooper()!!.quitSafely()
                    Looper.loop()
                }
            }).start()
        }
        //上传服务器
        if (!ossimageName.isNullOrEmpty() && !ossbrdName.isNullOrEmpty() && !ossmp3Name.isNullOrEmpty() && !isUploadedServer) {
                // The flag is set before the request starts, so a second call arriving meanwhile
                // does not post the share twice; a failed post clears it, so a later call posts again.
                isUploadedServer = true
                //上传服务器
                Thread(object : Runnable {
                    // On a first call all keys are still empty, so this branch runs only on a
                    // later call after all three uploads have succeeded, for example to repeat a
                    // failed server post.
                    override fun run() {
                        Looper.prepare()
                        uploadInfoToServer(shareDataVo)
                        Looper.myLooper()!!.quitSafely()
                        Looper.loop()
                    }
                }).start()
        }
    }

    /**
     * 上传分享信息到服务器
     * @param shareDataVo ShareDataVo
     */
    private fun uploadInfoToServer(shareDataVo: ShareDataVo) {
        //获取用户信息
        var share: ShareVo = ShareVo()
        // A missing token becomes an empty string. The ShareVo is turned into JSON,
        // XXTEA-encrypted to Base64 with HiBabyConst.XXTEA_KEY, and URL-encoded into the i query
        // parameter.
        share.token = CommonUtils.getUserToken() ?: ""
        //token加密
        val encryptStr: String = XXTEA.encryptToBase64String(JSON.toJSONString(share), HiBabyConst.XXTEA_KEY)
        //share Url
        val shareUrl: String = HiBabyConst.getShareIdUrl() + "?i=" + CommonUtils.toURLEncoded(encryptStr)  //上传地址
        //上传参数
        var timestamp: Long = 0
        // A duration of zero or less is recomputed from the PCM file length and written to the
        // database via addDuration before it is sent.
        var duration = shareDataVo.duration
        if (duration <= 0) {
            duration = CommonUtils.getPCMFileLength(shareDataVo.brdFileName).toInt()
            sql!!.addDuration(shareDataVo.brdFileName, duration)
        }

        // A record_time made only of digits is sent as it is, so 12345 becomes 12345. Any other
        // form uses CommonUtils.getRecordTimestamp for the file name divided by 1000, so 1500
        // becomes 1.
        val isNumber = Pattern.compile("[0-9]*")
        //判断是否为纯数字的时间戳
        if (isNumber.matcher(shareDataVo.record_time).matches()) {
            timestamp = shareDataVo.record_time.toLong()
        } else {
            //毫秒转为秒
            timestamp = CommonUtils.getRecordTimestamp(shareDataVo.brdFileName) / 1000
        }
        //创建OKGo对象
        OkGo.post<String>(shareUrl)
            .tag(this)
            .params("recordTime", timestamp)
            .params("avgRate", shareDataVo.avg_rate)
            .params("duration", duration)  //录音时长
            .params("audio",ossmp3Name)
            .params("brd", ossbrdName)
            .params("img", ossimageName)
            .params("text", "")
            .execute(object : BaseHttpStringCallback(context) {
                // Clearing the flag lets a later uploadInfo or requestSuccess call post again. The
                // OSS keys stay set, so that retry goes straight to the server.
                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                    isUploadedServer = false
                    if (uploadListener != null) {
                        uploadListener!!.downloadFailure(network_error)
                    }
                }

                override fun onSuccess(response: Response<String>) {
                    val body = response.body() //json格式 返回错误信息
                    try {
                        // The body is parsed in two steps: the outer BaseResponseModel, then its
                        // data string as ShareResultVo. A parse exception here, or a non-numeric
                        // id in parseInt, ends in the catch and is reported as 服务器异常.
                        val baseResponse = JSONObject.parseObject(body, BaseResponseModel::class.java) //最外层
                        //在Response中的Data中解析
                        val shareResult = JSONObject.parseObject(baseResponse.data, ShareResultVo::class.java) //最内层
                        if (baseResponse.err == 0) {
                            // The server's share id is stored against the recording before the
                            // listener is told of success.
                            sql!!.addShareId(shareDataVo.brdFileName, Integer.parseInt(shareResult.id))
                            uploadListener?.downloadSuccess()
                        } else if (baseResponse.err != 0) {
                            // A non-zero err clears the flag so the post can be repeated, and the
                            // server's own msg is passed to the listener.
                            isUploadedServer = false
                            uploadListener?.downloadFailure(baseResponse.msg)
                        }
                    } catch (e: Exception) {
                        isUploadedServer = false
                        uploadListener?.downloadFailure("服务器异常")
                    }
                }
            })
    }

    /**
     * 请求成功
     * @param vo ShareDataVo
     */
    @Synchronized
    internal fun requestSuccess(vo: ShareDataVo) {
        // This uses the same condition as uploadInfo. Each upload's success path calls this (the
        // MP3 one on the OSS thread, the others on the main thread), and only the last one to
        // finish finds all three keys set: both methods hold this object's lock, so the check and
        // the set of the flag are one step.
        if (!ossimageName.isNullOrEmpty() && !ossbrdName.isNullOrEmpty() && !ossmp3Name.isNullOrEmpty() && !isUploadedServer) {

            isUploadedServer = true
            uploadInfoToServer(vo)

        }
    }

    /**
     * 请求失败
     * @param msg String
     */
    internal fun requestFailure(msg: String){
        // Only reports the message. It resets neither the keys nor the flag, so uploads that
        // already succeeded keep their keys for the next call.
        uploadListener?.downloadFailure(msg)
    }


    /**
     * 初始化阿里云OSS
     * @param context Context
     */
    private fun initOSSClient(context: Context) {
        // OSSAuthCredentialsProvider takes the address from getOSSToken and fetches temporary OSS
        // credentials from it when the client needs them.
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.getOSSToken())
        val conf = ClientConfiguration()
        //设置连接超时   15s
        conf.connectionTimeout = 15 * 1000
        //设置socket超时   15s
        conf.socketTimeout = 15 * 1000
        //最大并发请求数
        conf.maxConcurrentRequest = 5
        //失败后最大重试次数
        conf.maxErrorRetry = 2
        // The limit of 5 concurrent requests covers the three parallel uploads from uploadInfo. A
        // failed request is retried up to 2 more times before onFailure runs.
        oss = OSSClient(context, HiBabyConst.getOSSEndpoint(), credentialProvider, conf)
    }
}
