/*
 * Supplies localized register and bind-mobile texts by reading string resources through the given
 * context. One instance can serve either contract, because it implements both tip-message
 * interfaces. Each method maps one message to one string id.
 */
package com.example.hibaby.function.register

import android.content.Context

import com.example.hibaby.R
import com.example.hibaby.function.my.BindMobileContract

/**
 * The Context is kept for the lifetime of this object and is used for each lookup.
 */
class RegisterMessage(private val context: Context): RegisterContract.ITipMessage, BindMobileContract.ITipMessage {

    /**
     * 友好提示
     */
    override fun registerErrorUsernameLength(): String {
        return getString(R.string.register_error_username_length)
    }

    override fun registerErrorPhoneLength(): String {
        return getString(R.string.register_error_phone_length)
    }

    override fun registerErrorSmscodeLength(): String {
        return getString(R.string.register_error_smscode_length)
    }

    override fun registerErrorPwLength(): String {
        return getString(R.string.register_error_pw_length)
    }

    override fun registerErrorPwConfirmLength(): String {
        return getString(R.string.register_error_pw_confirm_length)
    }

    override fun registerMessageSysSuccess(): String {
        return getString(R.string.register_message_sys_success)
    }

    override fun registerNetworkErrorUserPw(): String {
        return getString(R.string.register_network_error_user_pw)
    }

    override fun registerNetworkErrorUserExists(): String {
        return getString(R.string.register_network_error_user_exists)
    }

    override fun registerNetworkErrorSystem(): String {
        return getString(R.string.register_network_error_system)
    }

    /**
     * One shared network-error text is used for every contract this class implements.
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    /**
     * Each call reads the resources again, so the text follows the context's current
     * configuration.
     */
    private fun getString(id: Int):String {
        return context.resources.getString(id)
    }
}
