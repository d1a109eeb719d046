/*
 * Hosts the heart-listening screen. It adds a custom heart-rate drawing view, passes its lists and
 * button taps to a presenter, and turns wired headset and Bluetooth events into connection codes
 * for that presenter. EventBus, the broadcast receivers and the presenter are started in
 * onViewCreated and ended in onDestroyView. listenerPresenter must be assigned before the view is
 * created, because initPresenter runs only there and every later call is skipped while it is null.
 * Hiding the fragment saves any recording in progress.
 */
package com.example.hibaby.function.listener

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.example.hibaby.R
import com.example.hibaby.common.BaseFragment
import com.example.hibaby.common.fragment.ListenerDateFragment
import com.example.hibaby.common.function.event.BluetoothListenerEvent
import com.example.hibaby.common.function.event.SystemListenerEvent
import com.example.hibaby.common.function.global.BluetoothBroadcastReceiver
import com.example.hibaby.common.function.global.SystemEarPhonePluginListener
import com.example.hibaby.view.HrDrawListenerView
import com.example.hibaby.view.HrLayoutListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 听心跳模块的fragment界面
 *
 */
class ListenerFragment : BaseFragment(), ListenerContract.IView {

    private lateinit var hrDrawView: HrDrawListenerView

    /**
     * Assigned from outside. Every use goes through ?., so with no presenter the buttons and
     * events do nothing.
     */
    var listenerPresenter: ListenerContract.IPresenter? = null

    private var datePickerFragment: ListenerDateFragment? = null
    private var operatingAnim: Animation? = null
    private var sysListener: SystemEarPhonePluginListener? = null
    private var bluetoothListener: BluetoothBroadcastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_listener, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The drawing view is built in code rather than inflated, so hrDrawView is set only once
        // this has run; getHrList and getMoveList throw before that.
        hrDrawView = HrDrawListenerView(activity!!)

        val layout = requireView().findViewById<HrLayoutListener>(R.id.listenerBgLayout)
        layout.addView(hrDrawView)

        listenerPresenter?.initPresenter(activity!!)

        requireView().findViewById<ImageView>(R.id.listenerRecord).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                listenerPresenter?.doRecord()

                // Every tap logs this count event, whatever the presenter does with the tap.
                val event = CountEvent("record")
                JAnalyticsInterface.onEvent(activity, event)
            }
        })

        requireView().findViewById<TextView>(R.id.listenerSetDate).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                showDatePicker()
            }
        })

        // Registered here and unregistered in onDestroyView, so both EventBus handlers only run
        // while this fragment's view exists.
        EventBus.getDefault().register(this)
        initBroadcast()
    }

    override fun onResume() {
        super.onResume()
        // Start and end use the same page name so the analytics calls pair up.
        JAnalyticsInterface.onPageStart(activity, "听胎心")
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "听胎心")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only hiding triggers a save; showing the fragment again does nothing here.
        if (hidden) {
            resetState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)

        // Each receiver registered in initBroadcast is removed here; unregisterReceiver throws if
        // the receiver was never registered.
        activity?.unregisterReceiver(sysListener)
        activity?.unregisterReceiver(bluetoothListener)

        // release runs after event delivery has been stopped, so no connection event reaches the
        // presenter after it.
        listenerPresenter?.release()
    }

    override fun showHrText(htmlText: Spanned) {
        val textView = requireView().findViewById<TextView>(R.id.listenerHRText)
        textView?.text = htmlText
    }

    override fun getHrList(): ArrayList<Int> {
        // Returns the view's own list, not a copy, so the presenter edits the chart data in place
        // and then calls hrViewInvalidate to redraw.
        return hrDrawView.list
    }

    override fun getMoveList(): ArrayList<Int> {
        return hrDrawView.move
    }

    override fun hrViewInvalidate() {
        hrDrawView.invalidate()
    }

    override fun showDateText(htmlText: String) {
        val dateText = requireView().findViewById<TextView>(R.id.listenerSetDate)
        dateText?.text = htmlText
    }

    override fun showRecordUI() {
        val recordButton = requireView().findViewById<ImageView>(R.id.listenerRecord)
        recordButton?.setBackgroundResource(R.drawable.listener_stop)

        val lin = LinearInterpolator()
        // A new animation is loaded on each call and kept in operatingAnim so showStopRecordUI can
        // cancel the one now running.
        operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate)
        // A linear interpolator keeps the rotation at an even speed.
        operatingAnim?.interpolator = lin

        val rotateImage = requireView().findViewById<ImageView>(R.id.listenerRotateImage)
        rotateImage?.animation = operatingAnim
    }

    override fun showStopRecordUI() {
        val recordButton = requireView().findViewById<ImageView>(R.id.listenerRecord)
        recordButton?.setBackgroundResource(R.drawable.listener_play)

        operatingAnim?.cancel()

        val rotateImage = requireView().findViewById<ImageView>(R.id.listenerRotateImage)
        rotateImage?.animation = null
    }

    //刷新已连接状态的UI界面
    override fun showConnectedStateUI(validData: Boolean?) {
        // Null counts as valid: the text is cleared for true or null, and only false shows the
        // still-searching text.
        if (validData != false)
            requireView().findViewById<TextView>(R.id.listenerConnectText)?.text = ""
        else
            requireView().findViewById<TextView>(R.id.listenerConnectText)?.text = resources.getString(R.string.listener_hr_finding)
        requireView().findViewById<TextView>(R.id.listenerConnectText)?.visibility = View.VISIBLE

        // Green marks connected; the disconnected and not-microphone states use red.
        requireView().findViewById<ImageView>(R.id.listenerConnectImage)?.setImageResource(R.drawable.green_circle_drawable)
    }

    //刷新断连状态的UI界面
    override fun showDisConnectedStateUI() {
        requireView().findViewById<TextView>(R.id.listenerConnectText)?.text = resources.getString(R.string.listener_connect_tip)
        requireView().findViewById<TextView>(R.id.listenerConnectText)?.visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.listenerConnectImage)?.setImageResource(R.drawable.red_circle_drawable)
    }

    //刷新连接上耳机但是并不是有效的耳机设备界面
    override fun showConnectedNotMicStateUI() {
        requireView().findViewById<TextView>(R.id.listenerConnectText)?.text = resources.getString(R.string.listener_connect_not_mic_tip)
        requireView().findViewById<TextView>(R.id.listenerConnectText)?.visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.listenerConnectImage)?.setImageResource(R.drawable.red_circle_drawable)
    }

    override fun showTimeText(timer: String?) {
        requireView().findViewById<TextView>(R.id.listenerFileTime)?.text = timer
    }

    override fun getContext(): Context {
        // Returns the host activity and throws while the fragment is detached.
        return activity!!
    }

    override fun showViewLoadingDialog() {
        // The no-argument form uses the app name as the title and the saving text as the message.
        val t = resources.getString(R.string.app_name)
        val m = resources.getString(R.string.listener_saving)
        showLoadingDialog(t, m)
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

    fun resetState() : Boolean{
        // Saves only while recording and returns whether a save was started, so the caller can
        // tell if leaving the screen caused one.
        if (listenerPresenter?.getRecordState() == true) {
            listenerPresenter?.saveFile()
            return true
        }
        return false
    }

    /* 本人除了Fragment本身以外的一个辅助方法 */
    private fun showDatePicker() {
        // A new picker is made on each tap and given the activity and the date TextView to work
        // with.
        datePickerFragment = ListenerDateFragment()
            datePickerFragment?.c = activity
            datePickerFragment?.dateText = requireView().findViewById<TextView>(R.id.listenerSetDate)
            datePickerFragment?.show(childFragmentManager, "datePicker")
    }

    //**********************************注册事件处理接收界面*****************************************//
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SystemListenerEvent) {
        // Maps a wired event to a state code: plugged in with a microphone gives 1, plugged in
        // without one gives -11, and unplugged gives -1 whatever isMic says.
        val connectState = if (event.inState) (if (event.isMic) 1 else -11) else -1
        listenerPresenter?.changeConnectState(connectState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BluetoothListenerEvent) {
        // Bluetooth events use their own codes, 2 when connected and -2 when not, distinct from
        // the wired codes.
        listenerPresenter?.changeConnectState(if (event.inState) 2 else -2)  //单独蓝牙断连模式
    }

    private fun initBroadcast() {
        //系统广播事件初始化
        sysListener = SystemEarPhonePluginListener()
        // One filter carries two actions, so the receiver is called for either one.
        val sysFilter = IntentFilter("android.bluetooth.device.action.ACL_CONNECTED")
        sysFilter.addAction("android.intent.action.HEADSET_PLUG")
        activity?.registerReceiver(sysListener, sysFilter)

        //蓝牙连接状态事件监听器
        bluetoothListener = BluetoothBroadcastReceiver()
        val filter1 = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        val filter2 = IntentFilter("android.bluetooth.device.action.ACL_CONNECTED")
        val filter3 = IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED")

        // One receiver is registered under three filters. The single unregisterReceiver in
        // onDestroyView removes all three registrations.
        activity?.registerReceiver(bluetoothListener, filter1)
        activity?.registerReceiver(bluetoothListener, filter2)
        activity?.registerReceiver(bluetoothListener, filter3)
    }
}
