/*
 * Shows a force-update dialog for controllers whose view model publishes update data, and sends
 * the user to the store listing when they accept. When the view is bound, the controller
 * subscribes to the view model's updates stream. Any item with forceUpdate set goes to
 * showUpdateAvailableDialog, which checks a flag shared by every instance, so the dialog is shown
 * only once per process because nothing here clears the flag. Accepting tries the market scheme
 * first and falls back to the web listing, both through openUrl.
 */
package com.elrilix.whitelabel.controller.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showUpdateDialog
import com.elrilix.whitelabel.extensions.toAndroidBundle
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel
import rx.lang.kotlin.PublishSubject
import rx.lang.kotlin.onError
import rx.subscriptions.CompositeSubscription

/**
 * One base controller for all pages where determined that force update need to be checked.
 */
abstract class CheckUpdatesController<VM : CheckUpdatesViewModel> : BaseController<VM> {

    companion object {
        /**
         * Shared across all subclasses and instances; it is set when the first dialog is shown and
         * never reset here.
         */
        private var showUpdateDialog = false
    }

    constructor(bundle: Bundle) : this(null, bundle)

    /**
     * Takes the Android bundle from the view model's own bundle, so callers only need to pass the
     * view model.
     */
    constructor(viewModel: VM) : this(viewModel, viewModel.bundle.toAndroidBundle())

    constructor(viewModel: VM?, bundle: Bundle) : super(viewModel, bundle)

    override fun onBindView(view: View) {
        super.onBindView(view)
        val destroyEvent = PublishSubject<Any>().asObservable()
        val compositeSubscription = CompositeSubscription()

        val destroyEventObservable = PublishSubject<Unit>()
                .bindToLifecycle(this)

        // Unsubscribes everything in the composite when the lifecycle-bound subject completes.
        destroyEventObservable
                .subscribe({}, {}, { compositeSubscription.unsubscribe() })

        viewModel
                .updates
                .asObservable()
                .takeUntil(destroyEvent)
                .bindToLifecycle(this)
                .onError { throwable -> throwable.printStackTrace() }
                .subscribe { data ->
                    if (data.forceUpdate) {
                        showUpdateAvailableDialog(data.title, data.message)
                    }
                }.addToComposite(compositeSubscription)
    }

    /**
     * Method that is responsible for showing dialog if the application needs to be updated.
     */
    private fun showUpdateAvailableDialog(title: String?, message: String?) {
        if (!showUpdateDialog) {
            showUpdateDialog = true
            // A null title or message falls back to string resources; if the activity is also
            // gone, the dialog gets empty strings.
            val titleDial = title ?: activity?.getString(R.string.attention)
            val messageDial = message ?: activity?.getString(R.string.update_app_request)

            showUpdateDialog(
                    titleDial ?: "", messageDial ?: "",
                    R.string.update_now) {
                openGooglePlayPage()
            }
        }
    }

    /**
     * Opens the application's store page, falling back to the web page when no market app can handle it.
     */
    private fun openGooglePlayPage() {
        // startActivity throws ActivityNotFoundException when no app handles the market scheme,
        // which triggers the web fallback.
        try {
            openUrl("market://details?id=com.example.safetyapp")
        } catch (e: ActivityNotFoundException) {
            openUrl("https://play.google.com/store/apps/details?id=com.example.safetyapp")
        }
    }

    /**
     * Opens the given URL with a view intent.
     */
    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }
}
