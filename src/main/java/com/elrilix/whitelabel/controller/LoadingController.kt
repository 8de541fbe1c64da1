/*
 * Shows a loading screen, then replaces the router's root once loading finishes. Two subscriptions
 * combine the view model's loadCompleted and hasErrors flags. One navigates to the first news item
 * or to the main menu. The other switches between the progress bar and the retry button, whose
 * click calls retry.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.update.CheckUpdatesController
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.LoadingViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.viewmodel.NewsViewModel

import kotlinx.android.synthetic.main.controller_loading.view.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoadingController : CheckUpdatesController<LoadingViewModel> {
    override val layoutResId: Int = R.layout.controller_loading

    override val usesAppbar: Boolean = false
    override val menuResId: Int = 0

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: LoadingViewModel) : super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)

        val tvLoading = view.findViewById(R.id.tvLoading) as TextView

        tvLoading.text = viewModel.loadingText

        //observe main routing logic
        Observable.combineLatest(
                viewModel.loadCompleted.asObservable(),
                viewModel.hasErrors.asObservable(),
                CombinePair<Boolean, Boolean>())
                .subscribeOn(Schedulers.io())
                .filter next@ {
                    val (loadCompleted, hasErrors) = it
                    if (!loadCompleted) {
                        return@next false
                    }
                    // With errors present and showErrors set, the value is dropped here so the
                    // retry button stays up; if showErrors is false, navigation goes ahead despite
                    // errors.
                    if (hasErrors && viewModel.showErrors) {
                        return@next false
                    }
                    // Because take(1) follows, only the first passing value leads to navigation.
                    return@next true
                }
                .take(1)
                .flatMap { viewModel.news }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    // A fade is used only when the controller is attached; otherwise the swap is
                    // instant.
                    val transition = if (isAttached)
                        FadeChangeHandler()
                    else
                        SimpleSwapChangeHandler()
                    // A null or empty news list leads to the main menu; otherwise the first item's
                    // _id, which must be non-null, opens its news page.
                    if (it != null && it.isNotEmpty()) {
                        //show first news
                        view.customProgressBar.visibility = View.INVISIBLE
                        router.setRoot(RouterTransaction.with(NewsController(NewsViewModel.create(it.first()._id!!)))
                                .pushChangeHandler(transition))
                    } else {
                        //show menu
                        view.customProgressBar.visibility = View.INVISIBLE
                        router.setRoot(RouterTransaction.with(MainMenuController(MainMenuViewModel.create()))
                                .pushChangeHandler(transition))
                    }
                }

        // Runs on every flag change, not just once, so the progress bar and retry button keep
        // following the flags after the first result.
        Observable.combineLatest(
                viewModel.loadCompleted.asObservable(),
                viewModel.hasErrors.asObservable(),
                CombinePair<Boolean, Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    val (loadCompleted, hasErrors) = it
                    // Example: loadCompleted, hasErrors and showErrors all true hide the progress
                    // bar and show retry; any false value reverses this.
                    val showErrors = loadCompleted && hasErrors && viewModel.showErrors
                    view.customProgressBar.visible = !showErrors
                    view.btnRetry.visible = showErrors
                }

        // The click only calls the view model; the screen changes only through the flags observed
        // above.
        view.btnRetry.setOnClickListener {
            viewModel.retry()
        }

    }
}
