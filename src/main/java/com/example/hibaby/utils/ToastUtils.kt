/*
 * Shows short messages and modal dialogs for the app: plain and centered toasts, a toast with an
 * icon beside its text, a blocking progress dialog, and several confirmation dialogs.
 * showConfirmDialog and showDeleteConfirmDialog build NiftyDialogBuilder dialogs with the same
 * colours and button drawable. Neither dialog closes on back press or outside touch, so only its
 * two buttons can close it. showLogoutDialog reuses showConfirmDialog and reaches
 * SharedPreferencesUtils through the no-argument getter, so that instance must be initialized for
 * the password to be removed.
 */
package com.example.hibaby.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.hibaby.R
import com.example.hibaby.function.login.LoginActivity
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.linsh.utilseverywhere.IntentUtils

object ToastUtils {
    fun showToastOnCenter(context: Context, content: String) {
        val toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its usual position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * Both arguments are nullable and go unchecked to Toast.makeText.
     */
    fun showToast(context: Context?, content: String?) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
    }

    fun showToast(context: Context, strResId: Int) {
        Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show()
    }

    fun toastIcon(context: Context, imageRes: Int, message: String) {
        // Starts with empty text so that the toast's own default view can hold the icon and the
        // message added below.
        val toast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        // The cast requires the default toast view to be a LinearLayout; switching it to
        // horizontal puts the icon and the text side by side.
        val toastView = toast.view as LinearLayout
        toastView.orientation = LinearLayout.HORIZONTAL
        toastView.layoutParams = ViewGroup.LayoutParams(35, 35)
        val iconView = ImageView(context.applicationContext)
        iconView.setImageResource(imageRes)
        val tv = TextView(context.applicationContext)
        tv.gravity = Gravity.CENTER
        tv.isSingleLine = false
        tv.text = message
        // Index 0 places the icon before the default empty text view, and the message is appended
        // last, so the row reads icon, then message.
        toastView.addView(iconView, 0)
        toastView.addView(tv)
        toast.show()
    }

    fun showDefaultProgressDialog(context: Context?, title: String, message: String): ProgressDialog? {
        // Indeterminate and not cancelable, so back press will not close it; the caller must keep
        // the returned dialog and dismiss it.
        return ProgressDialog.show(context, title, message, true, false)
    }

    fun showConfirmDialog(activity: Activity, title: String, message: String, confirmText: String, confirmListener: View.OnClickListener?) {
        // Kept in a local so both button handlers can dismiss this same dialog.
        val dialogBuilder = NiftyDialogBuilder(activity, R.style.dialog_untran)
        dialogBuilder
                .withTitle(title)
                .withDialogColor("#FEA0C9")
                .withTitleColor("#FFFFFF")
                .withDividerColor("#FFFFFF")
                .withMessage(message)
                .withMessageColor("#FFFFFF")
                .withIcon(activity.resources.getDrawable(R.mipmap.ic_launcher))
                .withButtonDrawable(R.drawable.btn_press_drawable)
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(300)
                .withEffect(Effectstype.Fall)
                .withButton1Text(confirmText)
                .withButton2Text(activity.resources.getString(R.string.app_cancel))
                .setButton1Click(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The dialog is dismissed before the listener runs, so it is already
                        // closed if the listener starts another activity.
                        dialogBuilder.dismiss()
                        if (confirmListener != null) {
                            confirmListener.onClick(v)
                        }
                    }
                })
                .setButton2Click(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialogBuilder.dismiss()
                    }
                })
                .show()
    }

    fun showLogoutDialog(activity: Activity) {
        val title = activity.resources.getString(R.string.app_name)
        val msg = activity.resources.getString(R.string.app_logout_message)
        val confirm = activity.resources.getString(R.string.app_logout)
        val confirmListener = View.OnClickListener {
            // Only the saved password is removed. If the preferences instance was never
            // initialized, the ?. call skips the removal, but the login screen still opens.
            SharedPreferencesUtils.getSharedPreferencesUtils()?.remove("user_password")
            val intent = Intent()
            intent.setClass(activity, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the current task before LoginActivity starts, so
            // back navigation cannot return to the screens left behind.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
        showConfirmDialog(activity, title, msg, confirm, confirmListener)
    }

    fun showPermissionFailDialog(activity: Activity) {
        // Both buttons finish the activity, so the screen that needed the permission closes
        // whichever choice the user makes.
        AlertDialog.Builder(activity)
                .setMessage(activity.resources.getString(R.string.permission_fail_message))
                .setPositiveButton(R.string.app_ok) { dialog, which ->
                    IntentUtils.gotoPermissionSetting()
                    // Finishes right after opening the permission settings, so returning from
                    // settings does not land on this activity.
                    activity.finish()
                }
                .setNegativeButton(R.string.app_cancel) { dialog, which ->
                    dialog.dismiss()
                    activity.finish()
                }
                .show()
    }

    /**
     * Returns the builder so the caller can keep or dismiss the dialog; item is the view made
     * visible again whichever button is pressed.
     */
    fun showDeleteConfirmDialog(
            context: Context, name: String, deleteClick: View.OnClickListener?,
            cancelClick: View.OnClickListener?, item: View
    ): NiftyDialogBuilder {
        val dialogBuilder = NiftyDialogBuilder(context, R.style.dialog_untran)
        dialogBuilder.withTitle("Hibaby")
                .withDividerColor("#FFFFFF")
                .withMessage(String.format(context.resources.getString(R.string.review_delete_file), name))
                .withMessageColor("#FFFFFF")
                .withIcon(context.resources.getDrawable(R.mipmap.ic_launcher))
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(700)
                .withEffect(Effectstype.Fadein)
                .withButtonDrawable(R.drawable.btn_press_drawable)
                .withDialogColor("#FEA0C9")
                .withTitleColor("#FFFFFF")
                .withButton1Text(context.resources.getString(R.string.app_ok))
                .withButton2Text(context.resources.getString(R.string.app_cancel))
                .setButton1Click(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Visibility is restored first, then deleteClick runs before the dismiss;
                        // the cancel path below dismisses first and then calls cancelClick.
                        item.visibility = View.VISIBLE
                        if (deleteClick != null) {
                            deleteClick.onClick(v)
                        }
                        dialogBuilder.dismiss()
                    }
                })
                .setButton2Click(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        item.visibility = View.VISIBLE
                        dialogBuilder.dismiss()
                        if (cancelClick != null) {
                            cancelClick.onClick(v)
                        }
                    }
                })
                .show()
        return dialogBuilder
    }
}
