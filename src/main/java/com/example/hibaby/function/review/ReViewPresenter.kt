/*
 * Backs a review screen by merging records from the local database and the server into paged
 * lists, deleting and downloading records, and driving audio playback. refreshData and
 * loadMoreData set a page counter that both sources share. Local rows are loaded at once, then a
 * server request is posted, and its callback fills serverList and passes both lists to the view.
 * Every server call sends the user token XXTEA-encrypted in an "i" query parameter. A download
 * starts the BRD and MP3 transfers together and reports success only when both flags are set.
 * initPresenter must run first, because it creates the player and the download center that later
 * calls dereference.
 */
package com.example.hibaby.function.review

import android.content.Context
import android.os.Handler
import android.os.Message
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.common.function.audio.Player
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.common.sql.SqlDataVo
import com.example.hibaby.function.review.ReviewPage.ServerRecordList
import com.example.hibaby.function.review.UploadCenter.DownloadCallBack
import com.example.hibaby.function.review.UploadCenter.DownloadCenter
import com.example.hibaby.function.share.ShareVo
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.BeatRecordValue
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * ReviewPresenter
 */

class ReViewPresenter(internal val reviewView: ReViewContract.IView,
                      internal val reviewMessage: ReViewContract.ITipMessage) : ReViewContract.IPresenter{

    /**
     * Base tick in milliseconds; the playback timer actually fires every sleepTime - 10 = 490 ms.
     */
    private val sleepTime = 500
    private var sql: LocalDbFunctionHelper = LocalDbFunctionHelper()
    /**
     * Set from the player position on every timer tick and reset to -1 by stopPlay.
     */
    private var prePosition: Int? = -1
    private var playWav: Player? = null
    private var timer: Timer? = null
    private var oss: OSSClient? = null

    /* 数据 */
    private var downloadCenter: DownloadCenter? = null
    /**
     * These flags are cleared at the start of each downloadInfo call and set by the matching
     * download callbacks; downloadSuccess reads them to tell when both files are present.
     */
    private var isBRDDownloaded = false
    private var isMp3Downloaded = false
    private var isImageDownloaded = false
    //初始化分页页码
    internal var currentPage = 1
    /**
     * localList is filled at once from the database, while serverList is filled later in the HTTP
     * callback. The view always receives both lists together through setListData.
     */
    internal var localList: ArrayList<ShareDataVo> = arrayListOf()
    internal var serverList: ArrayList<ShareDataVo> = arrayListOf()
    /**
     * Page size for the local query only; the server request sends just the page number.
     */
    private val PAGE_SIZE = 10

    /**
     * 初始化
     */
    override fun initPresenter(context: Context){
        // The view is asked to show its list before the player, OSS client and download center
        // exist, so view code run from here must not trigger playback or downloads.
        reviewView.showListData()
        // 初始化播放器
        playWav = Player()
        // 初始化OSS
        oss = getOSSClient(context = context)
        // 初始化下载中心
        downloadCenter = DownloadCenter(context)
    }

    /**
     * 删除某条记录
     */
    override fun deleteItem(dataVo: ShareDataVo) {
        // A nonzero id goes through the server delete. An id of 0 is removed by CommonUtils with
        // the local helper, with no network call, and success is reported at once. localList is
        // not changed here.
        if (dataVo.id != 0){
            deleteRecord(dataVo = dataVo)
        }else{
            CommonUtils.deleteRecordData(dataVo.brdFileName, sql)
            reviewView.deleteRecordSuccess(dataVo)
            reviewView.showViewToast(reviewMessage.showDeleteRecordSuccess())
        }
    }

    /**
     * 删除记录
     */
    fun deleteRecord(dataVo: ShareDataVo){
        // The token alone is serialized to JSON, encrypted, Base64-encoded and URL-encoded. URL
        // encoding is needed because Base64 output can contain '+', '/' and '='.
        val map: HashMap<String, String> = HashMap()
        map["token"] = CommonUtils.getUserToken() ?: ""
        val i = XXTEA.encryptToBase64String(JSON.toJSONString(map), HiBabyConst.XXTEA_KEY)
        val url = HiBabyConst.deleteRecordUrl() + "?i=" + CommonUtils.toURLEncoded(i)
        OkGo.post<String>(url)
                .tag(this)
                .params("id", dataVo.id.toString())
                .execute(object: BaseHttpStringCallback(reviewView.getContext()){
                    override fun onSuccess(response: Response<String>) {
                        val json = response.body()
                        try {
                            // A body that fails to parse, or a null model, falls into the catch
                            // below and is reported as a delete failure.
                            val responseModel = JSONObject.parseObject(json, BaseResponseModel::class.java)
                            when {
                                responseModel.err == 0 -> {
                                    //删除成功
                                    serverList.remove(dataVo)
                                    reviewView.deleteRecordSuccess(dataVo)
                                    reviewView.showViewToast(reviewMessage.showDeleteRecordSuccess())
                                }
                                responseModel.err != 0 -> {
                                    //删除失败
                                    reviewView.deleteRecordFailure()
                                    reviewView.showViewToast(responseModel.msg)
                                }
                            }
                        }catch (e: Exception){
                            //错误
                            reviewView.deleteRecordFailure()
                            reviewView.showViewToast("服务器异常")
                        }
                    }

                    // Transport-level failures get the generic network-error text rather than the
                    // server message.
                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        reviewView.deleteRecordFailure()
                        reviewView.showViewToast(reviewMessage.showNetWorkError())
                    }
                })
    }

    /**
     * 获取数据库数据
     */
    override fun getSQLData(fileName: String): SqlDataVo? {
        // Returns null, after showing an error toast, when no table exists for fileName. Callers
        // that only need to test for the table should use hasSQLData, which shows no toast.
        var sqlDataVo: SqlDataVo? = null
        if (sql.tableIsExist(fileName)){
            sqlDataVo = sql.returnData(fileName)
        }else{
            //数据库打开失败
            reviewView.showViewToast(reviewMessage.showReviewOpenDbError())
        }
        return sqlDataVo
    }

    /**
     * 是否有数据库
     */
    override fun hasSQLData(fileName: String): Boolean {
        return sql.tableIsExist(fileName)
    }

    /**
     * 获取文件名
     */
    override fun getFileName(shareId: Int) : String{
        return sql.getBRDFileName(shareId)
    }

    /**
     * 刷新数据
     */
    override fun refreshData(){
        // Resetting to page 1 makes both loaders replace their lists rather than append to them.
        currentPage = 1
        localList.clear()
        serverList.clear()
        // 本地数据
        getLocalData()
        // 服务器数据
        getServerData(currentPage)
    }

    /**
     * 加载更多数据
     */
    override fun loadMoreData(){
        // The counter is raised before both loads, so the local query and the server request fetch
        // the same page number, e.g. page 2 after a first refresh.
        currentPage += 1
        // 本地数据
        getLocalData()
        // 服务器数据
        getServerData(currentPage)
    }

    /**
     * 记录
     */
    override fun addRecord(shareInfo: ShareDataVo) {
        // 存入本地的数据库
        sql.addServerInfo(shareInfo)
    }

    /**
     * 获取本地数据
     */
    fun getLocalData(){
        // Uses the field currentPage rather than a parameter, so it must be called after
        // refreshData or loadMoreData has set the page.
        val localRecords = sql.getLocalInfo(currentPage, PAGE_SIZE)
        val localArray = ArrayList<ShareDataVo>()
        localArray.addAll(localRecords)
        if (currentPage == 1){
            // Page 1 swaps in a new list object; any reference a caller kept to the old localList
            // no longer sees updates.
            localList = localArray
        }else{
            localList.addAll(localArray)
        }
    }

    /**
     * 获取服务器数据
     */
    fun getServerData(page: Int){
        // Only the token is put into the ShareVo before encryption; the page goes as a form
        // parameter.
        val shareVo = ShareVo()
        shareVo.token = CommonUtils.getUserToken() ?: ""
        val i = XXTEA.encryptToBase64String(JSON.toJSONString(shareVo), HiBabyConst.XXTEA_KEY)
        val url = HiBabyConst.serverRecordListUrl() + "?i=" + CommonUtils.toURLEncoded(i)
        OkGo.post<String>(url)
                .tag(this)
                .params("page", page)
                .execute(object: BaseHttpStringCallback(reviewView.getContext()){
                    override fun onSuccess(response: Response<String>) {
                        val json = response.body()
                        try {
                            val responseModel = JSONObject.parseObject(json,BaseResponseModel::class.java)
                            when {
                                responseModel.err == 0 -> {
                                    //数据请求成功
                                    val listObject = JSONObject.parseObject(responseModel.data, ServerRecordList::class.java)
                                    val shareList = JSON.parseArray(listObject.list, ShareDataVo::class.java)
                                    // Checks the page that was requested, so a late page-1 answer
                                    // still replaces. Page 1 replaces the list and later pages
                                    // append to it.
                                    if (page == 1){
                                        serverList = ArrayList<ShareDataVo>(shareList)
                                    }else{
                                        serverList.addAll(shareList)
                                    }
                                }
                                // This code clears serverList only for page 1; on later pages the
                                // list already loaded is kept. Any err value not matched by these
                                // branches leaves serverList unchanged, but the view is still
                                // refreshed below.
                                responseModel.err == 10002 && page == 1 -> {
                                    //当页面数据为空
                                    serverList.clear()
                                }
                                responseModel.err== 10001 -> {
                                    //数据请求失败
                                    serverList.clear()
                                    reviewView.showViewToast(responseModel.msg)
                                }
                            }
                            // Every path through this callback, including parse failures and
                            // transport errors, ends by handing both lists to the view, so the
                            // screen is always updated after a request.
                            reviewView.setListData(localList, serverList)
                        }catch (e: Exception){
                            reviewView.showViewToast("服务器异常")
                            reviewView.setListData(localList, serverList)
                        }
                    }

                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        reviewView.showViewToast(errorMessage)
                        reviewView.setListData(localList, serverList)
                    }

                })
    }

    /**
     * 移除指定记录后返回 localList
     *
     * @return localList
     */
    override fun getLocalListExcept(vo: ShareDataVo): ArrayList<ShareDataVo>{
        // Removes the first element equal to vo, if present. Both branches return the same mutated
        // localList, so callers get the live field and not a copy.
        if (this.localList.remove(vo)){
            return this.localList
        }
        return this.localList
    }

    /**
     * addBeatValue
     */
    fun addBeatValue(dbName: String, list: List<BeatRecordValue>): Boolean{
        // If a table named dbName already exists, the values are not written again and true is
        // returned. Repeated calls therefore insert the beat values only once.
        if (sql.tableIsExist(dbName)){
            return true
        }
        return sql.addBeatValues(dbName, list)
    }

    /**
     * 下载数据
     */
    override fun downloadInfo(shareInfo: ShareDataVo){
        // Flags are reset before the loading dialog opens, so results left from an earlier
        // download cannot satisfy the both-done check.
        this.isBRDDownloaded = false
        this.isMp3Downloaded = false
        this.isImageDownloaded = false

        // 显示加载窗
        reviewView.showViewLoadingDialog()

        // BRD下载
        downloadBrd(shareInfo)

        // MP3下载
        downloadMp3(shareInfo)
    }

    /**
     * BRD下载
     */
    fun downloadBrd(shareInfo: ShareDataVo){
        // Uses !!, so calling this before initPresenter throws a NullPointerException.
        downloadCenter!!.downloadBrd(shareInfo, object : DownloadCallBack {
            override fun downloadSuccess() {
                isBRDDownloaded = true
                downloadSuccess(shareInfo)
            }

            override fun downloadFailure(msg: String) {
                downloadFailure(shareInfo, msg)
            }
        })
    }

    /**
     * MP3下载
     */
    fun downloadMp3(shareInfo: ShareDataVo){
        // Runs alongside downloadBrd; whichever callback arrives second completes the pair in
        // downloadSuccess.
        downloadCenter!!.downloadMp3(shareInfo, object : DownloadCallBack {
            override fun downloadSuccess() {
                isMp3Downloaded = true
                downloadSuccess(shareInfo)
            }

            override fun downloadFailure(msg: String) {
                downloadFailure(shareInfo, msg)
            }

        })
    }

    /**
     * 下载成功
     */
    fun downloadSuccess(dataVo: ShareDataVo){
        // Both callbacks call this method, but only the one that finds both flags true closes the
        // dialog and reports success. Example: BRD done first (true, false) does nothing; MP3 done
        // next (true, true) reports success.
        if (isBRDDownloaded && isMp3Downloaded){
            // 1. 隐藏加载窗
            reviewView.dismissViewLoadingDialog()
            // 2. 则回传成功
            reviewView.downloadSuccess(dataVo)
        }
    }

    /**
     * 下载失败
     */
    fun downloadFailure(dataVo: ShareDataVo, msg: String){
        // 1. 隐藏加载窗
        reviewView.dismissViewLoadingDialog()
        // 2. 则回传失败
        reviewView.downloadFailure(dataVo, msg)
    }

    /**
     * 获取OSSClient
     */
    fun getOSSClient(context: Context): OSSClient {
        // The credentials provider is built from HiBabyConst.getOSSToken(), and the client uses
        // HiBabyConst.getOSSEndpoint().
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.getOSSToken())
        val conf = ClientConfiguration()
        // Timeouts are given in milliseconds, so 15*1000 is 15 seconds.
        conf.setConnectionTimeout(15*1000) // 连接超时
        conf.setSocketTimeout(15*1000) // socket超时
        conf.setMaxConcurrentRequest(5) // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        return OSSClient(context, HiBabyConst.getOSSEndpoint(), credentialProvider, conf)
    }

    /**
     * 获取当前文件长度
     */
    override fun currentFileLength(fileName: String): Long{
        // The path is the PCM directory string with fileName and ".pcm" appended, so getPCMDir
        // must end with a separator.
        val pcmFile = File(FileUtils.getPCMDir() + fileName + ".pcm")
        // Integer division truncates; for example, a 40000-byte file gives 2, and a missing file
        // gives 0.
        return if (pcmFile.exists()){
            //除以采样率=秒数
            pcmFile.length()/16000
        }else{
            0L
        }
    }

    /**
     * 改变播放的filename
     */
    override fun changePlayFile(fileName: String){
        playWav?.setFile(fileName)
    }

    /**
     * 赋予播放逻辑
     */
    override fun playLogic() {
        this.startPlayLogicInner()
    }

    /**
     * progress_Seek
     */
    override fun seekTo(offset: Int){
        // The parameter is copied so it can be clamped. The timer is cancelled and playback
        // paused, so the UI stops ticking until playLogic starts it again.
        var offset = offset
        timer?.cancel()
        if (playWav != null && playWav!!.player != null){
            if (playWav!!.player!!.isPlaying){
                playWav!!.player!!.pause()
            }
            // Clamps to the last millisecond; for example, a 30000 ms duration and an offset of
            // 30000 seek to 29999.
            if (offset >= playWav!!.player!!.duration){
                offset = playWav!!.player!!.duration - 1
            }
            playWav?.player?.seekTo(offset)
        }
    }

    /**
     * 停止播放
     */
    override fun stopPlay(){
        // The timer is cancelled before the player stops, so no further tick reads the player.
        timer?.cancel()
        playWav?.stopPlay()
        prePosition = -1
    }

    /**
     * 播放资源释放
     */
    override fun release(){
        stopPlay()
        // stopPlay runs first so the timer no longer polls the player when it is released.
        playWav?.player?.release()
    }

    /**
     * Handler处理
     */
    private val handle = object : Handler(){
        // what = 0 is sent on each tick while audio is playing, and what = 1 once playback has
        // stopped. The Handler runs these on the looper of the thread that created the presenter.
        override fun handleMessage(msg: Message) {
            if (msg.what == 0){
                reviewView.updatePlayingUI()
            }else if(msg.what == 1){
                reviewView.resetPlayingUI()
            }
        }
    }

    /**
     * 播放逻辑
     */
    private fun startPlayLogicInner(){
        // Playback starts before any earlier timer is cancelled and a new one created, so only one
        // polling task runs at a time.
        playWav?.play()
        if (timer != null) {
            timer?.cancel()
        }
        timer = Timer()

        val task = object : TimerTask(){
            override fun run() {
                val currentPosition = playWav?.player?.currentPosition
                // Runs on the Timer thread and dereferences the player with !!. It must not run
                // after the player has been released without the timer first being cancelled,
                // which stopPlay and release ensure.
                if (!playWav!!.player!!.isPlaying){
                    // 播放结束，停止计时并重置界面
                    timer?.cancel()
                    val message = Message()
                    message.what = 1
                    handle.sendMessage(message)
                }else{
                    val message = Message()
                    message.what = 0
                    handle.sendMessage(message)
                }
                prePosition = currentPosition
            }
        }
        // First run is immediate, then every 490 ms.
        timer?.schedule(task, 0, (sleepTime - 10).toLong())
    }
}
