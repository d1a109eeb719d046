/*
 * Main screen that hosts three tab fragments in one container and switches between them by hiding
 * and showing them. onCreate gives presenters to the review and listener fragments, then asks for
 * audio recording and storage permissions. Only once both are granted does initFragment attach the
 * tab click handlers and show the listener tab. The listener fragment's resetState is consulted on
 * back, on pause and before leaving that tab, and a true result keeps the user on it.
 */
package com.example.hibaby

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.example.hibaby.common.BaseActivity
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.LocalDbHelper
import com.example.hibaby.function.ResearchUtils
import com.example.hibaby.function.listener.ListenerFragment
import com.example.hibaby.function.listener.ListenerMessage
import com.example.hibaby.function.listener.ListenerPresenter
import com.example.hibaby.function.my.MyFragment
import com.example.hibaby.function.review.ReViewMessage
import com.example.hibaby.function.review.ReViewPresenter
import com.example.hibaby.function.review.ReviewFragment
import com.example.hibaby.function.versionUtils
import com.example.hibaby.notification.NotificationUtil
import com.example.hibaby.utils.DisplayUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.ToastUtils

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MainActivity : BaseActivity() {

    /**
     * The three tab fragments are created once per activity and reused. Switching tabs hides and
     * shows them, so each keeps its view state. After a recreation the restored ones are taken up.
     */
    private val reviewFragment by lazy { supportFragmentManager.fragments.filterIsInstance<ReviewFragment>().firstOrNull() ?: ReviewFragment() }
    private val listenerFragment by lazy { supportFragmentManager.fragments.filterIsInstance<ListenerFragment>().firstOrNull() ?: ListenerFragment() }
    private val myFragment by lazy { supportFragmentManager.fragments.filterIsInstance<MyFragment>().firstOrNull() ?: MyFragment() }
    /**
     * Current tab: 1 review, 2 listener, 3 my. It starts at 2 to match the changeBtnView(2) call
     * in initFragment, and the click handlers compare against it to ignore taps on the tab already
     * shown.
     */
    private var viewFlag = 2

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        //窗口保持常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //获得手机相关像素信息
        DisplayUtils.initParams(this)
        //定义全局本地轻量数据库
        LocalDbFunctionHelper.init(applicationContext)
        //定制回顾view Presenter
        reviewFragment.reviewPresenter = ReViewPresenter(reviewFragment, ReViewMessage(this))
        //定制收听view Presenter
        listenerFragment.listenerPresenter = ListenerPresenter(listenerFragment, ListenerMessage(this))
        //权限检查
        initFragmentWithPermissionCheck()
        //设置通知提醒
        NotificationUtil.checkNotification(this)
        //初始化推送
        NotificationUtil.initPush(this)
        //更新app版本
        versionUtils.updateVersion(this)
        //教研开放提示
        ResearchUtils.alertResearchView(this)
    }

    /**
     * Called only from initFragment, so the tab buttons respond only after both permissions are
     * granted.
     */
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.reViewButtonLayout).setOnClickListener {
            if (viewFlag == 1) {
                return@setOnClickListener
            }
            changeBtnView(1)
        }
        findViewById<RelativeLayout>(R.id.listenerButtonLayout).setOnClickListener {
            if (viewFlag == 2) {
                return@setOnClickListener
            }
            changeBtnView(2)
        }

        findViewById<RelativeLayout>(R.id.myButtonLayout).setOnClickListener {
            if (viewFlag == 3) {
                return@setOnClickListener
            }
            changeBtnView(3)
        }
    }

    override fun onBackPressed() {
        // A true result from resetState means the listener fragment took the back press, so the
        // activity is not finished.
        if (listenerFragment.resetState()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // resetState is called on every pause so the listener fragment can reset when the screen
        // leaves the foreground; nothing follows it.
        if (listenerFragment.resetState()) {
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the shared local database helper; the safe call skips this when no instance
        // exists.
        LocalDbHelper.instance?.close()
    }

    /**
     * viewFlag is set first so the click guards see the new tab. Each branch marks its button
     * selected, adds the target fragment to mainFragmentLayout on first use, hides the others only
     * if they were added, then shows the target and commits.
     */
    private fun changeBtnView(flag: Int) {
        this.viewFlag = flag
        when (flag) {
            1 -> {
                // For example, tapping review while the listener fragment returns true: viewFlag
                // becomes 1, then goes back to 2, and no view or fragment changes.
                if (listenerFragment.resetState()) {
                    this.viewFlag = 2
                    return
                }
                findViewById<ImageView>(R.id.reViewButtonNormal).visibility = View.GONE
                findViewById<ImageView>(R.id.reViewButtonSelected).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.listenerButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.listenerButtonSelected).visibility = View.GONE

                findViewById<ImageView>(R.id.myButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.myButtonSelected).visibility = View.GONE

                val transaction = supportFragmentManager.beginTransaction()
                if (!reviewFragment.isAdded) {
                    transaction.add(R.id.mainFragmentLayout, reviewFragment)
                }
                if (listenerFragment.isAdded) {
                    transaction.hide(listenerFragment)
                }
                if (myFragment.isAdded) {
                    transaction.hide(myFragment)
                }
                transaction.show(reviewFragment)
                transaction.commit()
            }
            2 -> {
                findViewById<ImageView>(R.id.reViewButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.reViewButtonSelected).visibility = View.GONE

                findViewById<ImageView>(R.id.listenerButtonNormal).visibility = View.GONE
                findViewById<ImageView>(R.id.listenerButtonSelected).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.myButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.myButtonSelected).visibility = View.GONE

                val transaction = supportFragmentManager.beginTransaction()
                if (!listenerFragment.isAdded) {
                    transaction.add(R.id.mainFragmentLayout, listenerFragment)
                }
                if (reviewFragment.isAdded) {
                    transaction.hide(reviewFragment)
                }
                if (myFragment.isAdded) {
                    transaction.hide(myFragment)
                }
                transaction.show(listenerFragment)
                transaction.commit()
            }
            3 -> {
                if (listenerFragment.resetState()) {
                    this.viewFlag = 2
                    return
                }
                findViewById<ImageView>(R.id.reViewButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.reViewButtonSelected).visibility = View.GONE

                findViewById<ImageView>(R.id.listenerButtonNormal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.listenerButtonSelected).visibility = View.GONE

                findViewById<ImageView>(R.id.myButtonNormal).visibility = View.GONE
                findViewById<ImageView>(R.id.myButtonSelected).visibility = View.VISIBLE

                val transaction = supportFragmentManager.beginTransaction()
                if (listenerFragment.isAdded) {
                    transaction.hide(listenerFragment)
                }
                if (reviewFragment.isAdded) {
                    transaction.hide(reviewFragment)
                }
                if (!myFragment.isAdded) {
                    transaction.add(R.id.mainFragmentLayout, myFragment)
                }
                transaction.show(myFragment)
                transaction.commit()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated two-argument extension, which picks initFragment,
        // doPermissionDenied or showNeverAskForPermission.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs only when both permissions are held, either at once from
     * initFragmentWithPermissionCheck or after a granted request.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun initFragment(){
        FileUtils.init(this)
        initListener()
        changeBtnView(2)
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDialogForRequestPermission(request: PermissionRequest){
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.permission_message))
                .setPositiveButton(R.string.app_ok) { dialog, which -> request.proceed() }
                .setNegativeButton(R.string.app_cancel) { dialog, which -> request.cancel()  }
                .show()
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun doPermissionDenied(){
        initFragmentWithPermissionCheck()
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskForPermission(){
        ToastUtils.showPermissionFailDialog(this);
    }


}
