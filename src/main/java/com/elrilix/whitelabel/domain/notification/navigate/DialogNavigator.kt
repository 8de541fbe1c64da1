/*
 * Dialog operations that navigation code calls without holding an Activity. They cover plain
 * dialogs from text or from resource ids, an attention dialog, and a spinner that is shown and
 * hidden.
 */
package com.elrilix.whitelabel.domain.notification.navigate

interface DialogNavigator {
    fun showDialog(title: String,
                   message: String,
                   positiveButton: Int? = null,
                   positiveOnClick: (() -> Unit)? = null,
                   cancelListener: (() -> Unit)? = null)

    /**
     * In this overload, both the title and the message are resource ids.
     */
    fun showDialog(titleId: Int,
                   message: Int,
                   positiveButton: Int? = null,
                   positiveOnClick: (() -> Unit)? = null,
                   cancelListener: (() -> Unit)? = null)

    fun showAttentionDialog(message: Int, positiveOnClick: (() -> Unit)? = null)

    fun showSpinnerDialog()

    fun hideSpinnerDialog()
}
