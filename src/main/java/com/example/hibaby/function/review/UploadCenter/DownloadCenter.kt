/*
 * Downloads shared recordings from OSS storage: an audio file saved to the mp3 directory, and
 * heart-rate data parsed from JSON and stored in the local database. Both methods first refuse
 * names that carry a path part. When the audio file or the database table already exists, they
 * skip the download and report success. downloadMp3 runs on its own thread, blocks on the SDK task
 * and reads the outcome from an AliGetCompletedCallBack. downloadBrd hands an inline callback to
 * the asynchronous call, and both report to the caller through DownloadCallBack.
 */
package com.example.hibaby.function.review.UploadCenter

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.utils.BeatRecordValue
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

/**
 *
 * @Description: 下载中心
 */
class DownloadCenter(context: Context) {
    /**
     * Assigned once from init through initOSSClient, so it is non-null by the time any download
     * method runs.
     */
    private var oss: OSSClient? = null

    /**
     * The client is built during construction, so the Context is needed only here and is not
     * stored in a field of this class.
     */
    init {
        initOSSClient(context)
    }
/**
 *@Description: 下载音频文件到本地
 *@Param: [shareInfo, listener]
 *@return: void
 */
    fun downloadMp3(shareInfo: ShareDataVo, listener: DownloadCallBack) {
        // A name with a directory part, such as "a/b", is refused before it is joined into a path,
        // so the audio file stays inside the mp3 directory.
        if (!isPlainName(shareInfo.brdFileName)) {
            listener.downloadFailure("网络异常")
            return
        }
        //判断文件是否存在
        val fileName = FileUtils.getMp3Dir() + shareInfo.brdFileName + ".mp3"
        // An existing file counts as downloaded; its contents are not checked. A failed download
        // removes its file.
        if (FileUtils.isFileExists(fileName)) {
            listener.downloadSuccess()
            return
        }
        val tempFile = File(fileName)
        // The empty file is created on the caller's thread before the download starts, and every
        // failure branch below deletes it.
        tempFile.createNewFile()
        // Listener methods are called from this new thread, not from the thread that called
        // downloadMp3.
        Thread(Runnable {
            try {
                val request = GetObjectRequest(HiBabyConst.bucketName, shareInfo.share_audio)
                val callback = AliGetCompletedCallBack()
                // waitUntilFinished blocks this worker thread until the callback has stored the
                // result or the exceptions, so the fields can be read on the next line.
                oss!!.asyncGetObject(request, callback).waitUntilFinished()
                assert(callback.result!!.statusCode == 200)
                // The buffer is sized from the reported content length, so the whole object is
                // held in memory before anything is written.
                val length = callback.result!!.contentLength.toInt()
                val buffer = ByteArray(length)
                var totalRead = 0
                // read may return fewer bytes than asked, so loop until length bytes are in; a
                // stream that ends early is a failure.
                callback.result!!.objectContent.use {
                    while (totalRead < length) {
                        val n = it.read(buffer, totalRead, length - totalRead)
                        if (n == -1) throw EOFException()
                        totalRead += n
                    }
                }
                // Writing starts only after every byte is read, so a failed read leaves just the
                // empty file, which the outer catch deletes.
                try {
                    FileOutputStream(fileName).use { it.write(buffer) }
                    listener.downloadSuccess()
                } catch (e: Exception) {
                    OSSLog.logInfo(e.toString())
                    tempFile.delete()
                    listener.downloadFailure("网络异常")
                }
            } catch (e: Exception) {
                // Any failure, including a null result after a failed request, is reported as a
                // network error. The file is removed, so a later call downloads it again.
                e.printStackTrace()
                tempFile.delete()
                listener.downloadFailure("网络异常")
            }
        }).start()
    }
/**
 *@Description: 下载心率文件到本地，存入本地数据库
 *@Param: [shareInfo, listener]
 *@return: void
 */
    fun downloadBrd(shareInfo: ShareDataVo, listener: DownloadCallBack) {
        // Same path-part check as in downloadMp3; the name later becomes both a file name and a
        // database table name.
        if (!isPlainName(shareInfo.brdFileName)) {
            listener.downloadFailure("网络异常")
            return
        }
        val localDbHelper = LocalDbFunctionHelper()
        val request = GetObjectRequest(HiBabyConst.bucketName, shareInfo.share_brdata)
        val fileName = FileUtils.getBRDDir() + shareInfo.brdFileName + ".brd"
        // Unlike downloadMp3, this checks for an existing database table named after the file, not
        // for the file itself.
        if (localDbHelper.tableIsExist(shareInfo.brdFileName)) {
            listener.downloadSuccess()
            return
        }
        val tempFile = File(fileName)
        tempFile.createNewFile()
        // No thread is started here: the SDK call returns at once and the listener is called from
        // the SDK callback.
        oss!!.asyncGetObject(
            request,
            object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
                override fun onSuccess(
                    request: GetObjectRequest,
                    result: GetObjectResult
                ) {
                    // The body is read in 2048-byte chunks until read returns -1, so the content
                    // length is not needed.
                    val inputStream = result.objectContent
                    val bos = ByteArrayOutputStream()
                    val buffer = ByteArray(2048)
                    while (true) {
                        val n = inputStream.read(buffer)
                        if (n == -1) {
                            break
                        }
                        bos.write(buffer, 0, n)
                    }
                    inputStream.close()
                    // The bytes are decoded as UTF-8 and parsed as a JSON array of
                    // BeatRecordValue, which is then stored under a table named by brdFileName.
                    val str = bos.toString(StandardCharsets.UTF_8.name())
                    val beatValues = JSON.parseArray(str, BeatRecordValue::class.java)
                    // The listener hears success only if addBeatValues returns true; a false
                    // return gives the storage-failure message instead.
                    if (localDbHelper.addBeatValues(
                            shareInfo.brdFileName,
                            beatValues
                        )
                    ) {
                        listener.downloadSuccess()
                    } else {
                        listener.downloadFailure("心率数据存储失败")
                    }
                }

                override fun onFailure(
                    request: GetObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Client and service errors both map to the same network message, and either
                    // exception may be null.
                    listener.downloadFailure("网络异常")
                }
            })
    }

    /**
     * True for null or a bare file name. For "a/b", File.name is "b", which differs from the
     * input, so the name is refused.
     */
    private fun isPlainName(name: String?): Boolean = name == null || File(name).name == name

    /**
     * Builds the single OSSClient that both download methods use through oss!!, with credentials
     * taken from HiBabyConst.OSSToken.
     */
    private fun initOSSClient(context: Context) {
        //建立认证
        val oss_auth = OSSAuthCredentialsProvider(HiBabyConst.OSSToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
        conf.socketTimeout = 15 * 1000 // socket超时，15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次

        oss = OSSClient(
            context, HiBabyConst.OSSEndpoint,
            oss_auth, conf
        )
    }
}
