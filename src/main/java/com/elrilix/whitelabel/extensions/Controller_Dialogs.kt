/*
 * Extension functions that show the app's modal dialogs from Conductor controllers and from
 * activities. Each Controller function forwards, directly or through another Controller function,
 * to an Activity function via the controller's activity, and the !! throws a NullPointerException
 * if that activity is null. The Activity functions take one of two paths. Some build a stock
 * AlertDialog from a title, message and buttons. Others inflate a layout, fill its views and wire
 * its own buttons to run the caller's action and then dismiss the dialog by hand. Missing button
 * texts fall back to platform or app strings, and missing actions fall back to named default
 * closures.
 */
package com.elrilix.whitelabel.extensions

import android.app.Activity
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.R

/**
 * Shows a stock dialog with the fixed title "Error" by going through the controller's showDialog,
 * which reaches the String overload of Activity.showDialog. As there, the negative button appears
 * only when its text or action is passed. The cancel listener runs on a cancel, not on a button
 * click.
 */
fun Controller.showErrorDialog(
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    showDialog(
        title = "Error",
        message = message,
        positiveButtonText = positiveButtonText,
        positiveOnClick = positiveOnClick,
        negativeButtonText = negativeButtonText,
        negativeOnClick = negativeOnClick,
        cancelListener = cancelListener
    )
}

/**
 * Forwards to the String overload of Activity.showCustomDialog on the two-option layout. No cancel
 * listener is passed, so closing by back press or an outside tap runs no callback.
 */
fun Controller.showCustomDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    activity!!.showCustomDialog(title, message, positiveButtonText, positiveOnClick, negativeButtonText, negativeOnClick, null)
}

/**
 * Same as the titled variant but passes an empty title. The isNotEmpty check in
 * Activity.showCustomDialog turns that into a GONE title view, leaving only the message and the
 * two buttons.
 */
fun Controller.showCustomDialog(
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    activity!!.showCustomDialog("", message, positiveButtonText, positiveOnClick, negativeButtonText, negativeOnClick, null)
}

/**
 * Forwards every argument, including the cancel listener, to the String overload of
 * Activity.showDialog, which uses AlertDialog's own title, message and button slots.
 */
fun Controller.showDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    activity!!.showDialog(title, message, positiveButtonText, positiveOnClick, negativeButtonText, negativeOnClick, cancelListener)
}

fun Controller.showUnSynchronizedDataDialog() {
    activity!!.showUnSynchronizedDataDialog()
}

/**
 * The listener receives 0 when the camera option is tapped and 1 for the gallery option, after
 * which the dialog closes.
 */
fun Controller.showSelectPictureDialog(listener: OnItemSelected) {
    activity!!.showSelectPictureDialog(listener)
}

fun Controller.showAttentionDialog(messageResourceId: Int, positiveOnClick: (() -> Unit)? = null) {
    activity!!.showAttentionDialog(messageResourceId, positiveOnClick)
}

/**
 * The ok button runs dontAskListener instead of positiveOnClick when the dialog's checkbox is
 * ticked; the cancel button calls neither.
 */
fun Controller.showCopyAnswerDialog(positiveOnClick: (() -> Unit)? = null, dontAskListener: (() -> Unit)? = null) {
    activity!!.showCopyAnswerDialog(positiveOnClick, dontAskListener)
}

/**
 * Passes the cancel listener through, so unlike the two-option wrappers a cancel here can report
 * back to the caller.
 */
fun Controller.showCustomDialogWithIcon(
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    activity!!.showCustomDialogWithIcon(message, positiveButtonText, positiveOnClick, cancelListener)
}

fun Controller.showCustomNotesDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    activity!!.showCustomNotesDialog(title, message, positiveButtonText, positiveOnClick, cancelListener)
}

fun Controller.showUpdateDialog(
    title: String,
    message: String,
    positiveButtonText: Int? = null,
    positiveOnClick: (() -> Unit)? = null
) {
    activity!!.showDialog(title, message, positiveButtonText, positiveOnClick, ControllerDialogsShowUpdateDialogClosure)
}

fun Controller.showNotSynchedEmailDialog(positiveOnClick: (() -> Unit)? = null) {
    activity!!.showCustomDialog(
        R.string.warning,
        R.string.warning_unsynchronized_data_email_share,
        null,
        positiveOnClick,
        null,
        null
    )
}

/**
 * Same arguments as showCustomDialog, but the Activity function dismisses before running a
 * button's action. No cancel listener is passed.
 */
fun Controller.showCustomDialogWithAutoDismissing(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    activity!!.showCustomDialogWithAutoDismissing(
        title,
        message,
        positiveButtonText,
        positiveOnClick,
        negativeButtonText,
        negativeOnClick,
        null
    )
}

/**
 * The positive pair maps to the ok button and the negative pair to the support button of the
 * explanation layout. Null texts take the app's explanation strings.
 */
fun Controller.showOfflineSyncManagerExplanationDialog(
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    activity!!.showOfflineSyncManagerExplanationDialog(
        message,
        positiveButtonText,
        positiveOnClick,
        negativeButtonText,
        negativeOnClick,
        null
    )
}

/**
 * Shows a two-option dialog that back press and outside taps cannot close, so the user must press
 * one of its buttons.
 */
fun Controller.showCustomDialogWithoutCancel(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    activity!!.showCustomDialogWithoutCancel(
        title,
        message,
        positiveButtonText,
        positiveOnClick,
        negativeButtonText,
        negativeOnClick
    )
}

fun Activity.showCustomDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    // resources.getString throws if an id does not resolve. That happens before any view is
    // inflated, so no dialog appears in that case.
    val titleText = resources.getString(title)
    val messageText = resources.getString(message)
    // Delegates with the loaded strings. All other arguments pass through unchanged, including a
    // null cancel listener.
    showCustomDialog(titleText, messageText, positiveButtonText, positiveOnClick, negativeButtonText, negativeOnClick, cancelListener)
}

fun Activity.showCustomDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    // Each null argument is replaced, so both layout buttons always have a label and a click
    // action. Actions fall back to default closures and texts to the platform OK/Cancel strings.
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowCustomDialogPositiveOnClickListenerClosure
    }
    val okText = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val negativeOnClickAction = if (negativeOnClick != null) {
        negativeOnClick
    } else {
        ControllerDialogsShowCustomDialogNegativeOnClickListenerClosure
    }
    val cancelText = if (negativeButtonText != null) {
        negativeButtonText
    } else {
        resources.getString(android.R.string.cancel)
    }
    // The view is inflated and filled before show, so the dialog appears with its final texts and
    // the builder only hosts the view.
    val view = layoutInflater.inflate(R.layout.dialog_two_options, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val titleTv = view.findViewById<TextView>(R.id.titleTv)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val yesBtn = view.findViewById<Button>(R.id.yesBtn)
    val noBtn = view.findViewById<Button>(R.id.noBtn)
    // An empty title collapses the title view with GONE so it takes no space. Any non-empty title
    // is shown and set as text.
    titleTv.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
    titleTv.text = title
    messageTv.text = message
    yesBtn.text = okText
    noBtn.text = cancelText
    // The cancel listener fires on back press or an outside tap. It is not triggered by the button
    // handlers below, which dismiss rather than cancel.
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    // Declared outside the try so the catch can dismiss a dialog that show already returned if a
    // later step throws. The click lambdas also read the instance through it.
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        // These buttons belong to the inflated layout, not to AlertDialog's own button slots, so a
        // click does not close the dialog by itself. Each handler runs the caller's action first
        // and then dismisses explicitly.
        yesBtn.setOnClickListener {
            positiveOnClickAction()
            dialog?.dismiss()
        }
        noBtn.setOnClickListener {
            negativeOnClickAction()
            dialog?.dismiss()
        }
        // Applied after show: the positive button gets the colour resource as its background,
        // while the negative keeps the layout's styling.
        yesBtn.setBackgroundResource(R.color.capital_secondary)
    } catch (e: Exception) {
        // Any exception from show or the wiring after it is swallowed. If the dialog already
        // exists it is dismissed, so a half-wired dialog does not stay on screen.
        dialog?.dismiss()
    }
}

/**
 * Builds a stock dialog: the builder sets title, message and buttons, and AlertDialog's own button
 * handling closes the dialog after the click callback returns.
 */
fun Activity.showDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    // Same defaulting as the custom variant. The defaults only matter for labels and actions of
    // buttons that are actually added.
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowDialogPositiveOnClickListenerClosure
    }
    val positiveButton = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val negativeOnClickAction = if (negativeOnClick != null) {
        negativeOnClick
    } else {
        ControllerDialogsShowDialogNegativeOnClickListenerClosure
    }
    val cancelText = if (negativeButtonText != null) {
        negativeButtonText
    } else {
        resources.getString(android.R.string.cancel)
    }
    // The lambda ignores its dialog and which parameters and only runs the chosen action.
    // AlertDialog performs the dismiss.
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton) { dialog, _ ->
            positiveOnClickAction()
        }
    // The negative button is only shown when a text or an action was supplied
    if (negativeButtonText != null || negativeOnClick != null) {
        // When only negativeOnClick is given, cancelText falls back to the platform Cancel label.
        // When only a text is given, the default negative closure runs on click.
        builder.setNegativeButton(cancelText) { dialog, which ->
            negativeOnClickAction()
        }
    }
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    try {
        // Exceptions from show are caught and dropped. A failed show is silent and no callback
        // runs.
        builder.show()
    } catch (e: Exception) {

    }
}

/**
 * Shows the unsynchronized-data layout with its text as inflated. Its single button only dismisses
 * and reports nothing to the caller.
 */
fun Activity.showUnSynchronizedDataDialog() {
    val view = layoutInflater.inflate(R.layout.dialog_unsynchronized_data, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        okBtn.setOnClickListener {
            dialog?.dismiss()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

fun Activity.showAttentionDialog(
    @StringRes messageResourceId: Int,
    positiveOnClick: (() -> Unit)? = null
) {
    // Loads the message through resources.getString, then uses the String overload for all layout
    // work.
    val message = resources.getString(messageResourceId)
    showAttentionDialog(message, positiveOnClick)
}

fun Activity.showAttentionDialog(
    messageResource: String,
    positiveOnClick: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowAttentionDialogPositiveOnClickListenerClosure
    }
    // Reuses the unsynchronized-data layout, but replaces its message and centers it, so it serves
    // as a generic one-button notice.
    val view = layoutInflater.inflate(R.layout.dialog_unsynchronized_data, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    messageTv.text = messageResource
    messageTv.gravity = Gravity.CENTER
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        // The action runs before the dismiss. If it throws, the dialog stays open, because the
        // catch only covers setup, not later clicks.
        okBtn.setOnClickListener {
            positiveOnClickAction()
            dialog?.dismiss()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Both options are plain text views in a custom layout. Each one reports its index and then closes
 * the dialog; there is no cancel callback.
 */
fun Activity.showSelectPictureDialog(listener: OnItemSelected) {
    val view = layoutInflater.inflate(R.layout.dialog_select_picture, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val optionCameraTv = view.findViewById<TextView>(R.id.optionCameraTv)
    val optionGalleryTv = view.findViewById<TextView>(R.id.optionGalleryTv)
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        optionCameraTv.setOnClickListener {
            listener.onSelect(0)
            dialog?.dismiss()
        }
        optionGalleryTv.setOnClickListener {
            listener.onSelect(1)
            dialog?.dismiss()
        }
        // The gallery label is read back from the inflated view, and the limitation text is
        // appended after a space.
        val galleryText = optionGalleryTv.text.toString()
        val limitationText = getString(R.string.take_gallery_photo_limitations)
        val spannable = SpannableString("${galleryText} ${limitationText}")
        // The span starts at the label's length and ends at the full length, so only the space and
        // the appended text shrink to 85%. For example, a 7-character label with a 20-character
        // note gives 28 characters and a span from 7 to 28. Flags 0 apply the default span
        // behaviour.
        spannable.setSpan(RelativeSizeSpan(0.85f), galleryText.length, spannable.length, 0)
        optionGalleryTv.setText(spannable)
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

fun Activity.showCopyAnswerDialog(
    positiveOnClick: (() -> Unit)? = null,
    dontAskListener: (() -> Unit)? = null
) {
    val view = layoutInflater.inflate(R.layout.dialog_copy_answer, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    val checkboxCb = view.findViewById<CheckBox>(R.id.checkboxCb)
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        okBtn.setOnClickListener {
            // Exactly one listener runs per ok click: dontAskListener when the box is ticked,
            // otherwise positiveOnClick. Both are optional, and the dialog closes either way.
            if (checkboxCb.isChecked) {
                dontAskListener?.invoke()
            } else {
                positiveOnClick?.invoke()
            }
            dialog?.dismiss()
        }
        // Cancel only closes the dialog and calls neither listener.
        cancelBtn.setOnClickListener {
            dialog?.dismiss()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Single-button dialog on the centered-icon layout. The label defaults to the platform OK string,
 * and a click runs the action, then dismisses. Cancelling runs cancelListener instead.
 */
fun Activity.showCustomDialogWithIcon(
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowCustomDialogWithIconPositiveOnClickListenerClosure
    }
    val positiveButton = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val view = layoutInflater.inflate(R.layout.dialog_with_centered_icon, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    messageTv.text = message
    okBtn.text = positiveButton
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        okBtn.setOnClickListener {
            positiveOnClickAction()
            dialog?.dismiss()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Single-button dialog on the notes layout. Unlike the two-option layout, the title is always set
 * without a visibility check, so an empty title leaves the view in place.
 */
fun Activity.showCustomNotesDialog(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowCustomNotesDialogPositiveOnClickListenerClosure
    }
    val positiveButton = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val view = layoutInflater.inflate(R.layout.dialog_note_mobile_form, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val titleTv = view.findViewById<TextView>(R.id.titleTv)
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    messageTv.text = message
    titleTv.text = title
    okBtn.text = positiveButton
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        okBtn.setOnClickListener {
            positiveOnClickAction()
            dialog?.dismiss()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * title and message go as resource ids straight to the builder's Int overloads of setTitle and
 * setMessage. Only the button label is resolved here, and it defaults to OK when null.
 */
fun Activity.showDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButton: Int? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowDialogPositiveOnClickListenerClosure2
    }
    val positiveButtonText = if (positiveButton != null) {
        resources.getString(positiveButton)
    } else {
        resources.getString(android.R.string.ok)
    }
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText) { dialog, _ ->
            positiveOnClickAction()
        }
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    // As with the String variant, a throw from show is caught and ignored.
    try {
        builder.show()
    } catch (e: Exception) {

    }
}

fun Activity.showDialog(
    title: String,
    message: String,
    @StringRes positiveButton: Int? = null,
    positiveOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowDialogPositiveOnClickListenerClosure3
    }
    val positiveButtonText = getPositiveButtonText(positiveButton)
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText) { dialog, _ ->
            positiveOnClickAction()
            // Calls dismiss on the DialogInterface after the action. This adds to AlertDialog's
            // own closing of the dialog on a button click.
            dialog.dismiss()
        }
    cancelListener?.let {
        // The caller's listener runs first, then the dialog is dismissed from inside its own
        // cancel callback.
        builder.setOnCancelListener { dialog ->
            it()
            dialog.dismiss()
        }
    }
    try {
        builder.show()
    } catch (e: Exception) {

    }
}

/**
 * Returns the string for the given resource id, or the platform OK label when the id is null.
 */
private fun Activity.getPositiveButtonText(@StringRes positiveButton: Int?): String {
    return if (positiveButton != null) {
        resources.getString(positiveButton)
    } else {
        resources.getString(android.R.string.ok)
    }
}

/**
 * Same two-option layout and defaults as showCustomDialog. The difference is order: each button
 * requests the dismiss before running its action.
 */
fun Activity.showCustomDialogWithAutoDismissing(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowCustomDialogWithAutoDismissingPositiveOnClickListenerClosure
    }
    val okText = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val negativeOnClickAction = if (negativeOnClick != null) {
        negativeOnClick
    } else {
        ControllerDialogsShowCustomDialogWithAutoDismissingNegativeOnClickListenerClosure
    }
    val cancelText = if (negativeButtonText != null) {
        negativeButtonText
    } else {
        resources.getString(android.R.string.cancel)
    }
    val view = layoutInflater.inflate(R.layout.dialog_two_options, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val yesBtn = view.findViewById<Button>(R.id.yesBtn)
    val noBtn = view.findViewById<Button>(R.id.noBtn)
    val titleTv = view.findViewById<TextView>(R.id.titleTv)
    titleTv.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
    titleTv.text = title
    messageTv.text = message
    yesBtn.text = okText
    noBtn.text = cancelText
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        // Dismiss comes first, so an action that opens another dialog does so after this one has
        // been asked to close.
        yesBtn.setOnClickListener {
            dialog?.dismiss()
            positiveOnClickAction()
        }
        noBtn.setOnClickListener {
            dialog?.dismiss()
            negativeOnClickAction()
        }
        yesBtn.setBackgroundResource(R.color.capital_secondary)
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Explanation dialog with ok and support buttons. Its default labels come from the app's
 * explanation strings, not the platform OK/Cancel ones.
 */
fun Activity.showOfflineSyncManagerExplanationDialog(
    message: String,
    okButtonText: String? = null,
    okOnClick: (() -> Unit)? = null,
    supportButtonText: String? = null,
    supportOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val okOnClickAction = if (okOnClick != null) {
        okOnClick
    } else {
        ControllerDialogsShowOfflineSyncManagerExplanationDialogOkOnClickListenerClosure
    }
    val okText = if (okButtonText != null) {
        okButtonText
    } else {
        resources.getString(R.string.explanation_ok_button_text)
    }
    val supportOnClickAction = if (supportOnClick != null) {
        supportOnClick
    } else {
        ControllerDialogsShowOfflineSyncManagerExplanationDialogSupportOnClickListenerClosure
    }
    val supportText = if (supportButtonText != null) {
        supportButtonText
    } else {
        resources.getString(R.string.explanation_support_button_text)
    }
    val view = layoutInflater.inflate(R.layout.dialog_two_options_explanation, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val okBtn = view.findViewById<Button>(R.id.okBtn)
    val supportBtn = view.findViewById<Button>(R.id.supportBtn)
    messageTv.text = message
    okBtn.text = okText
    supportBtn.text = supportText
    cancelListener?.let { listener ->
        builder.setOnCancelListener { listener() }
    }
    var dialog: AlertDialog? = null
    try {
        dialog = builder.show()
        // Like the auto-dismissing variant, each button dismisses before running its action.
        okBtn.setOnClickListener {
            dialog?.dismiss()
            okOnClickAction()
        }
        supportBtn.setOnClickListener {
            dialog?.dismiss()
            supportOnClickAction()
        }
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Two-option dialog with no cancel listener parameter, because the dialog cannot be cancelled.
 */
fun Activity.showCustomDialogWithoutCancel(
    title: String,
    message: String,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null
) {
    val positiveOnClickAction = if (positiveOnClick != null) {
        positiveOnClick
    } else {
        ControllerDialogsShowCustomDialogWithoutCancelPositiveOnClickListenerClosure
    }
    val okText = if (positiveButtonText != null) {
        positiveButtonText
    } else {
        resources.getString(android.R.string.ok)
    }
    val negativeOnClickAction = if (negativeOnClick != null) {
        negativeOnClick
    } else {
        ControllerDialogsShowCustomDialogWithoutCancelNegativeOnClickListenerClosure
    }
    val cancelText = if (negativeButtonText != null) {
        negativeButtonText
    } else {
        resources.getString(android.R.string.cancel)
    }
    val view = layoutInflater.inflate(R.layout.dialog_two_options, null)
    val builder = AlertDialog.Builder(this).setView(view)
    val messageTv = view.findViewById<TextView>(R.id.messageTv)
    val yesBtn = view.findViewById<Button>(R.id.yesBtn)
    val noBtn = view.findViewById<Button>(R.id.noBtn)
    val titleTv = view.findViewById<TextView>(R.id.titleTv)
    titleTv.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
    titleTv.text = title
    messageTv.text = message
    yesBtn.text = okText
    noBtn.text = cancelText
    var dialog: AlertDialog? = null
    try {
        // create is used instead of show so the cancel flags are set before the dialog appears.
        // With both false, back press and outside taps leave it open.
        dialog = builder.create()
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
        }
        dialog?.show()
        // The buttons are the only way out. Each one dismisses, then runs its action.
        yesBtn.setOnClickListener {
            dialog?.dismiss()
            positiveOnClickAction()
        }
        noBtn.setOnClickListener {
            dialog?.dismiss()
            negativeOnClickAction()
        }
        yesBtn.setBackgroundResource(R.color.capital_secondary)
    } catch (e: Exception) {
        dialog?.dismiss()
    }
}

/**
 * Builds but does not show a dialog holding the animated layout in the TransparentDialog style;
 * the caller must show and later dismiss it. With the default cancelable of false, back press does
 * not close it.
 */
fun Activity.buildSpinnerDialog(cancelable: Boolean = false): AlertDialog {
    val view = LayoutInflater.from(this).inflate(R.layout.animated_dialog, null)
    return AlertDialog.Builder(this, R.style.TransparentDialog)
        .setView(view)
        .setCancelable(cancelable)
        .create()
}
