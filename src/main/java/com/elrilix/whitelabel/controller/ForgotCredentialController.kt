/*
 * Screen where the user enters a value and starts the view model's reset command. The text field
 * is set up from the view model, typed text is streamed into it, and dialogs follow the command's
 * results, errors and running state. Both constructors attach the same three subscriptions, so
 * either way of building the controller gives the same behaviour. A progress dialog shows while
 * the command runs; success shows a message and pops the screen, and failure shows an error. On
 * entering, the screen is forced to portrait with panning soft input.
 */
package com.elrilix.whitelabel.controller

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.setRxCommand
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel.EditTextStyle
import com.elrilix.whitelabel.viewmodel.ResetVerificationException
import com.jakewharton.rxbinding.widget.textChanges
import rx.android.schedulers.AndroidSchedulers

class ForgotCredentialController : BaseController<ForgotCredentialViewModel> {

    /**
     * Subscriptions are made in the constructor, not in onBindView, so they are attached once per
     * controller instance rather than on every view binding.
     */
    constructor(bundle: Bundle) : super(bundle) {
        // Shared by the subscribers below: the executing stream creates it, and both the executing
        // and success streams dismiss it.
        var progressDialog: Dialog? = null
        viewModel.resetCommand
                .elements
                .bindToLifecycle(this)
                .subscribe { _ ->
                    progressDialog?.dismiss()
                    showDialog("Success", "Check your email for further instructions.", "OK")
                    // Removes this controller from the back stack once the reset succeeded.
                    router.popController(this)
                }
        viewModel.resetCommand
                .errors
                .bindToLifecycle(this)
                .subscribe {
                    // A ResetVerificationException carries its own text to show; any other error
                    // gets a generic message.
                    when (it){
                        is ResetVerificationException -> showErrorDialog(it.errorMessage)
                        else -> showErrorDialog("An error occurred while submitting your credentials. Please try again.")
                    }
                }
        // Observed on the main thread because it builds and dismisses dialogs.
        viewModel.resetCommand
                .executing
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    if (it) {
                        // Repeated true values keep the open dialog instead of stacking a second
                        // one.
                        if (progressDialog?.isShowing == true) return@subscribe
                        val view = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)
                        // Not cancelable, so the user can't close it while the command runs; only
                        // a false from executing or a success closes it.
                        progressDialog = AlertDialog
                                .Builder(activity)
                                .setView(view)
                                .setTitle("Resetting")
                                .setMessage("Please wait...")
                                .setCancelable(false)
                                .show()
                    } else {
                        progressDialog?.dismiss()
                    }
                }
    }

    /**
     * Same wiring as the bundle constructor; here this.viewModel names the controller's property
     * rather than the parameter.
     */
    constructor(viewModel: ForgotCredentialViewModel) : super(viewModel) {
        var progressDialog: Dialog? = null
        this.viewModel.resetCommand
                .elements
                .bindToLifecycle(this)
                .subscribe { _ ->
                    progressDialog?.dismiss()
                    showDialog("Success", "Check your email for further instructions.", "OK")
                    router.popController(this)
                }
        this.viewModel.resetCommand
                .errors
                .bindToLifecycle(this)
                .subscribe {
                    when (it){
                        is ResetVerificationException -> showErrorDialog(it.errorMessage)
                        else -> showErrorDialog("An error occurred while submitting your credentials. Please try again.")
                    }
                }
        this.viewModel.resetCommand
                .executing
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    if (it) {
                        if (progressDialog?.isShowing == true) return@subscribe
                        val view = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)
                        progressDialog = AlertDialog
                                .Builder(activity)
                                .setView(view)
                                .setTitle("Resetting")
                                .setMessage("Please wait...")
                                .setCancelable(false)
                                .show()
                    } else {
                        progressDialog?.dismiss()
                    }
                }
    }

    override val layoutResId = R.layout.controller_forgot_credential
    override val menuResId: Int = 0

    override fun onBindView(view: View) {
        super.onBindView(view)

        view.findViewById<EditText>(R.id.editText).hint = viewModel.editTextHint
        // For EMAIL, TYPE_CLASS_TEXT (0x1) or TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) gives 0x21;
        // any other style ors in 0, leaving plain text.
        view.findViewById<EditText>(R.id.editText).inputType =
                InputType.TYPE_CLASS_TEXT or when(viewModel.editTextStyle) {
                    EditTextStyle.EMAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    else -> 0
                }

        view.findViewById<Button>(R.id.btnReset).text = viewModel.buttonText


        // Every change of the field's text, including the current text sent when the subscription
        // starts, is pushed into enteredValue as a String.
        view.findViewById<EditText>(R.id.editText)
                .textChanges()
                .map {
                    it.toString()
                }
                .bindToLifecycle(this)
                .bindTo(viewModel.enteredValue)

        // Taps on the button run resetCommand through the setRxCommand extension.
        view.findViewById<Button>(R.id.btnReset).setRxCommand(this, viewModel.resetCommand)

    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Only entering transitions change the activity; exit transitions leave orientation and
        // input mode as they are.
        if (changeType.isEnter) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Pan rather than resize, so the keyboard shifts the window to keep the focused field
            // visible.
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        super.onChangeStarted(changeHandler, changeType)
    }
}
