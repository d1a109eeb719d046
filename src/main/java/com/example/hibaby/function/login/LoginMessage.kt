/*
 * Provides the login tip texts by looking up string resources through the context it was given.
 * Each method maps one message to one resource id, and the lookup happens at call time, so the
 * text follows the current resources.
 */
package com.example.hibaby.function.login

import android.content.Context

import com.example.hibaby.R

class LoginMessage(private val context: Context) : LoginContract.ITipMessage {

    override fun loginErrorUsernameLength(): String {
        return getString(R.string.login_error_username_length)
    }

    override fun loginErrorPwLength(): String {
        return getString(R.string.login_error_pw_length)
    }

    override fun loginSuccess(): String {
        return getString(R.string.login_success)
    }

    override fun loginNetworkErrorUserNotExists(): String {
        return getString(R.string.login_network_error_user_not_exists)
    }

    override fun loginNetworkErrorUserOrPw(): String {
        return getString(R.string.login_network_error_user_or_pw)
    }

    override fun loginNetworkErrorSystem(): String {
        return getString(R.string.login_network_error_system)
    }

    /**
     * Implements the base interface's network-error text, which the presenter shows when no
     * connection is found.
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    override fun infoDueDateError(): String {
        return getString(R.string.info_due_date_error)
    }

    override fun infoDueDateErrorAfter(): String {
        return getString(R.string.info_due_date_error_after)
    }

    override fun infoDueDateErrorBefore(): String {
        return getString(R.string.info_due_date_error_before)
    }




    /**
     * Single lookup path shared by every message method.
     */
    private fun getString(stringId: Int): String {
        return context.resources.getString(stringId)
    }
}
