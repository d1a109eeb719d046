/*
 * Builds the user profile tab. It shows the stored user name and fills a seven-cell grid of icons
 * and titles. Each tapped cell opens its own screen, and logout wipes the stored credentials and
 * returns to login. The title and icon lists are paired by index into maps under the keys
 * user_icon and user_title, which go to UserGridAdapter. The click handler relies on the same
 * index order. The mall cell reads renren_token and renren_phone from shared preferences, and
 * logout clears both. Analytics page timing starts in onResume and ends in onPause under one page
 * name.
 */
package com.example.hibaby.function.my

import android.os.Bundle
import android.util.Base64
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.TextView

import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.example.hibaby.R
import com.example.hibaby.common.BaseFragment
import com.example.hibaby.common.fragment.BaseDialog
import com.example.hibaby.function.UserDataUtils
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils

class MyFragment : BaseFragment() {
    private var userGridAdapter: UserGridAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.accountId).text = CommonUtils.getUserName()
        // Titles and icons must keep the same length and order, because the loop below indexes
        // listImage by listTitle's indices and the click handler's positions 0 to 6 assume this
        // order.
        val listTitle = arrayListOf("母婴商城", "胎心率对照表", "孕妈饮食速查", "胎动小程序", "母婴知识","帮助及反馈", "设置")
        val listImage = arrayListOf(R.mipmap.user_mall, R.mipmap.user_standart_tab ,R.mipmap.user_yunma, R.mipmap.user_taidong,
                R.mipmap.user_muying,R.mipmap.user_help ,R.mipmap.user_settings)
        val data: ArrayList<HashMap<String, Any>> = arrayListOf()
        // Each entry becomes one grid cell; for i = 2 the map holds the user_yunma icon and the
        // third title.
        for (i in listTitle.indices) {
            val map = HashMap<String, Any>().apply {
                put("user_icon", listImage[i])
                put("user_title", listTitle[i])
            }
            data.add(map)
        }
        val gridView = requireView().findViewById<GridView>(R.id.gridView)
        gridView.adapter = UserGridAdapter(this.context!!, R.layout.cell_collection_user, data)
        // position is the index into data, so 0 is the first title and 6 the last; any other value
        // matches no branch and the tap does nothing.
        gridView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> {
                    val rrToken = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("renren_token", "")
                    val rrPhone = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("renren_phone", "")
                    // Binding is asked for only when both values are missing or empty; if either
                    // one is stored, the mall opens, possibly with an empty token or phone in the
                    // URL.
                    if(rrToken.isNullOrEmpty() && rrPhone.isNullOrEmpty())
                    {
                        bindPhone()
                    }
                    else
                    {
                        val baseUrl = HiBabyConst.shoppingMallUrl()
                        // The return address is Base64-encoded with NO_WRAP so no line breaks end
                        // up inside the query string, while token and mobile are appended as they
                        // are.
                        val encodeUrl: String = Base64.encodeToString(baseUrl.toByteArray(), Base64.NO_WRAP)
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("URL",HiBabyConst.RenRenAuthUrl()+"&backurl="+encodeUrl+"&token="+rrToken+ "&mobile=" + rrPhone)
                        intent.putExtra("TITLE","商城")
                        startActivity(intent)
                    }
                }
                1 -> {
                    val intent = Intent(activity, CompareActivity::class.java)
                    startActivity(intent)
                }
                // Positions 2, 3 and 4 all open MinProgramActivity and differ only in the title
                // and type extras; for example, position 3 sends type taidong.
                2 -> {
                    val intent = Intent(activity, MinProgramActivity::class.java)
                    intent.putExtra("title", "孕妈饮食速查")
                    intent.putExtra("type", "yunma")
                    startActivity(intent)
                }
                3 -> {
                    val intent = Intent(activity, MinProgramActivity::class.java)
                    intent.putExtra("title", "计胎动小程序")
                    intent.putExtra("type", "taidong")
                    startActivity(intent)
                }
                4 -> {
                    val intent = Intent(activity, MinProgramActivity::class.java)
                    intent.putExtra("title", "母婴知识")
                    intent.putExtra("type", "muying")
                    startActivity(intent)
                }
                5 -> {
                    val intent = Intent(activity, HelpActivity::class.java)
                    startActivity(intent)
                }
                6 -> {
                    val intent = Intent(activity, SettingsActivity::class.java)
                    startActivity(intent)
                }
            }
        }

        val logoutBtn = requireView().findViewById<Button>(R.id.logoutBtn)
        logoutBtn.setOnClickListener {
            val dialog = BaseDialog(this.context!!)
            // Stored data is cleared only inside the positive-button listener, so the login state
            // is kept unless the user confirms.
            dialog.setPostiveBtnListener (View.OnClickListener {
                // Every stored credential, including the renren values the mall cell checks, is
                // overwritten with an empty string before reset() leaves this screen.
                CommonUtils.putUserDate("")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_password", "")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_name", "")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_id", "")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_token", "")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_token", "")
                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_phone", "")
                reset()
            })
            dialog.show()
        }

        // Called on every view creation, after the grid and logout listeners are set up.
        UserDataUtils.getRRToken(this.context!!)

    }

    /**
     * Shown when the mall cell finds no stored renren token or phone; confirming opens
     * BindMobileActivity, and this method itself stores nothing.
     */
    fun bindPhone(){
        val dialog = BaseDialog(this.context!!,"请先绑定手机号码","去绑定")
        val positiveBtn = dialog.findViewById<Button>(R.id.positiveBtn)
        positiveBtn.text = "确定"
        dialog.setPostiveBtnListener (View.OnClickListener {
            val intent = Intent(activity, BindMobileActivity::class.java)
            startActivity(intent)
        })

        dialog.show()


    }

    fun reset(){
        val intent  = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, including
        // the host of this fragment, so Back from the login screen cannot return to the logged-out
        // profile.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one in onPause so the analytics library can pair the start
        // and end of each visit.
        JAnalyticsInterface.onPageStart(activity, "我的")
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "我的")
    }
}
