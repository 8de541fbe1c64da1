/*
 * Implements the dialog operations on one Activity by delegating to its extension functions. The
 * id overload resolves resources to strings first. The spinner dialog is kept in a field, so
 * consecutive show and hide calls act on the same instance.
 */
package com.elrilix.whitelabel.domain.notification.navigate

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.elrilix.whitelabel.extensions.buildSpinnerDialog
import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.extensions.showDialog

class DialogNavigatorImpl(private val activity: Activity): DialogNavigator {

    /**
     * This is null until the first showSpinnerDialog call and is never cleared, so later shows
     * reuse the built dialog.
     */
    private var spinnerDialog: AlertDialog? = null

    override fun showDialog(title: String, message: String, positiveButton: Int?, positiveOnClick: (() -> Unit)?, cancelListener: (() -> Unit)?) {
        activity.showDialog(title, message, positiveButton, positiveOnClick, cancelListener)
    }

    override fun showDialog(titleId: Int, messageId: Int, positiveButton: Int?, positiveOnClick: (() -> Unit)?, cancelListener: (() -> Unit)?) {
        // getString resolves the id against this Activity, so the id must name a string resource.
        val title = activity.getString(titleId)
        val message = activity.getString(messageId)
        activity.showDialog(title, message, positiveButton, positiveOnClick, cancelListener)
    }

    override fun showAttentionDialog(message: Int, positiveOnClick: (() -> Unit)?) {
        activity.showAttentionDialog(message, positiveOnClick)
    }

    /**
     * There is just 1 spinner dialog, built once from the Activity and reused.
     * */
    override fun showSpinnerDialog() {
        spinnerDialog = getSpinnerDialog()
        // The isShowing check keeps a repeated show call from showing an already visible spinner
        // again.
        if(spinnerDialog != null && !spinnerDialog!!.isShowing) spinnerDialog?.show()
    }

    private  fun getSpinnerDialog(): AlertDialog {
        return spinnerDialog ?: activity.buildSpinnerDialog()
    }

    override fun hideSpinnerDialog() {
        // Calling this before any show does nothing, because the field is still null.
        if(spinnerDialog != null && (spinnerDialog!!.isShowing)) spinnerDialog?.dismiss()
    }
}
