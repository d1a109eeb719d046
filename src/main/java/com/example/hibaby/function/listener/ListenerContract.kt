/*
 * Defines the contract between the heart-listening screen and the logic behind it. The view hands
 * out its heart-rate and movement lists for the presenter to fill and then redraw. The presenter
 * is driven by screen actions and connection changes, and the tip messages supply the texts it
 * shows.
 */
package com.example.hibaby.function.listener

import android.content.Context
import android.text.Spanned

import com.example.hibaby.common.BaseContract

/**
 * 听心跳模块的Contract
 *
 * - [IView] 界面视图的接口
 * - [IPresenter] 各种操作的方法接口
 * - [ITipMessage] 需要显示的一些字符常量接口
 */
interface ListenerContract {

    interface IView: BaseContract.IView {

        fun showHrText(htmlText: Spanned)

        /**
         * In ListenerFragment this returns the drawing view's own list, so editing it and then
         * calling hrViewInvalidate changes what is drawn.
         */
        fun getHrList(): ArrayList<Int>

        fun getMoveList(): ArrayList<Int>

        fun hrViewInvalidate()

        fun showDateText(htmlText: String)

        fun showRecordUI()

        fun showStopRecordUI()

        fun showConnectedStateUI(validData: Boolean?)

        fun showDisConnectedStateUI()

        fun showConnectedNotMicStateUI()

        fun showTimeText(timer: String?)
    }

    interface IPresenter {

        fun getRecordState(): Boolean

        fun initPresenter(context: Context)

        fun doRecord()

        /**
         * micIn is a state code. ListenerFragment sends 1, -11 or -1 for wired headset events and
         * 2 or -2 for Bluetooth events.
         */
        fun changeConnectState(micIn: Int)

        fun resetRecord()

        fun changeMode()

        fun saveFile()

        fun release()
    }

    interface ITipMessage: BaseContract.ITipMessage {
        fun listenerErrorNoConnect(): String
        fun listenerErrorCreateFile(): String
        fun listenerSaving(): String
        fun listenerSaveSuccess(): String
        fun listenerErrorFindingHr(): String
        fun listenerHrTipString(data: String): String
        fun listenerDateResultString(week: String, day: String, after: String): String
        fun listenerModeAdult(): String
        fun listenerModeChild(): String
    }
}
