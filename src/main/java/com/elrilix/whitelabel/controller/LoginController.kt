/*
 * Runs the login screen: it binds the username, password and disclaimer checkbox to the view
 * model, runs the login command from the login button, and opens the disclaimer and
 * forgot-credential screens. The init block subscribes to the command's elements, errors and
 * executing streams. A progress dialog local to init is shared between them: the executing handler
 * shows it and the elements handler dismisses it. When the screen enters, onChangeStarted locks
 * the activity to portrait with pan input, and the success path undoes both before replacing this
 * screen with the loading screen.
 */
package com.elrilix.whitelabel.controller

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.update.CheckUpdatesController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.log
import com.elrilix.whitelabel.extensions.setRxCommand
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.DisclaimerViewModel
import com.elrilix.whitelabel.viewmodel.ForgotCredentialViewModel
import com.elrilix.whitelabel.viewmodel.LoadingViewModel
import com.elrilix.whitelabel.viewmodel.LoginVerificationException
import com.elrilix.whitelabel.viewmodel.LoginViewModel
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.checkedChanges
import com.jakewharton.rxbinding.widget.textChanges
import kotlinx.android.synthetic.main.controller_login.view.*
import rx.android.schedulers.AndroidSchedulers

class LoginController : CheckUpdatesController<LoginViewModel> {

    /**
     * The screen has no app bar, and onBindView also hides any app bar that is already shown.
     */
    override val usesAppbar = false

    override val menuResId: Int = 0
    override val layoutResId = R.layout.controller_login

    /**
     * Conductor uses this Bundle constructor to recreate the controller.
     */
    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: LoginViewModel) : super(viewModel)

    init {
        // Captured by the closures below, so one dialog reference lives as long as this controller
        // instance.
        var progressDialog: Dialog? = null
        // On a successful login, dismissing here keeps the dialog from outliving the screen that
        // is being replaced.
        viewModel.loginCommand.elements
            .bindToLifecycle(this)
            .subscribe {
                progressDialog?.dismiss()
                // Reverses the portrait lock and pan mode set in onChangeStarted, because the
                // activity stays in use by the next screens.
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                // Replacing instead of pushing takes login off the back stack, so Back does not
                // return to it.
                router.replaceTopController(RouterTransaction.with(LoadingController(LoadingViewModel.create()))
                    .pushChangeHandler(FadeChangeHandler())
                    .popChangeHandler(FadeChangeHandler()))
            }

        // A LoginVerificationException carries its own message for the user, and any other error
        // gets a generic one. On this path the dialog is only dismissed through the executing
        // stream.
        viewModel.loginCommand.errors
            .bindToLifecycle(this)
            .subscribe {
                it.printStackTrace()
                if (it is LoginVerificationException) showErrorDialog(it.errorMessage)
                else showErrorDialog("An error occurred while submitting your credentials. Please try again.")
            }

        // This stream is moved to the main thread before it creates or dismisses dialogs.
        viewModel.loginCommand.executing
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe {
                log("executing")
                if (it == true) {
                    // A repeated true while the dialog is visible would otherwise stack a second
                    // dialog.
                    if (progressDialog?.isShowing == true) return@subscribe

                    val view = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)
                    // Marked non-cancelable so the user cannot dismiss it while the login is
                    // running.
                    progressDialog = AlertDialog.Builder(activity)
                        .setView(view)
                        .setTitle("Logging In")
                        .setMessage("Please wait...")
                        .setCancelable(false)
                        .show()
                } else if (it == false) {
                    progressDialog?.dismiss()
                }
            }
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Each edit is turned into a String and pushed into the view model, and the binding ends
        // with the controller's lifecycle.
        view.etUsername
            .textChanges()
            .map { it.toString() }
            .bindToLifecycle(this)
            .bindTo(viewModel.username)
        view.etPassword
            .textChanges()
            .map { it.toString() }
            .bindToLifecycle(this)
            .bindTo(viewModel.password)
        view.cbDisclaimer
            .checkedChanges()
            .bindToLifecycle(this)
            .bindTo(viewModel.disclaimerChecked)
        view.btnReadDisclaimer
            .clicks()
            .bindToLifecycle(this)
            .subscribe {
                // Pushed rather than replaced, so Back returns to this login screen; the
                // disclaimer text comes from a string resource.
                router.pushController(RouterTransaction.with(DisclaimerController(DisclaimerViewModel.create(resources!!.getString(R.string.app_disclaimer_text))))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
            }
        view.btnForgotUsername
            .clicks()
            .bindToLifecycle(this)
            .subscribe {
                // The same forgot-credential screen is opened in USERNAME mode here and in
                // PASSWORD mode below.
                router.pushController(RouterTransaction.with(ForgotCredentialController(ForgotCredentialViewModel.create(ForgotCredentialViewModel.Type.USERNAME)))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
            }
        view.btnForgotPassword
            .clicks()
            .bindToLifecycle(this)
            .subscribe {
                router.pushController(RouterTransaction.with(ForgotCredentialController(ForgotCredentialViewModel.create(ForgotCredentialViewModel.Type.PASSWORD)))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
            }
        // Taps run loginCommand, and its results arrive in the subscriptions set up in init.
        view.btnLogin
            .setRxCommand(this, viewModel.loginCommand)

        view.txtVersionName.text = "Version - 1.7.2 (83)"

        appbar?.hide()
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // This applies only when the screen enters; on exit nothing is reset here.
        if (changeType.isEnter) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        // The base handling runs after the orientation and input mode are set.
        super.onChangeStarted(changeHandler, changeType)
    }
}
