/*
 * Shows the activity_state layout, whose login button opens LoginActivity.
 */
package com.example.hibaby.function.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.function.login.LoginActivity

class StateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state)
        findViewById<Button>(R.id.login).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                var intent = Intent(this@StateActivity,LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // Back from the login screen cannot return here or to earlier screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })
    }
}
