/*
 * A support screen with four buttons. Call and email hand their view-model commands to
 * setRxCommand. FAQ and logout each record an analytics event before acting. FAQ opens a FAQ
 * controller with a sideways slide, and logout clears the router's backstack and then passes
 * control to the view model's onLogout.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.setRxCommand
import com.elrilix.whitelabel.viewmodel.SupportViewModel
import com.bluelinelabs.conductor.RouterTransaction

class SupportController : BaseController<SupportViewModel>
{
    override val layoutResId: Int = R.layout.controller_support
    override val menuResId: Int = R.menu.home

    constructor(viewModel: SupportViewModel) : super(viewModel)

    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View)
    {
        super.onBindView(view)

        view.findViewById<LinearLayout>(R.id.btnCall)
                .setRxCommand(this, viewModel.callCommand)

        view.findViewById<LinearLayout>(R.id.btnEmail)
                .setRxCommand(this, viewModel.sendEmailCommand)

        view.findViewById<LinearLayout>(R.id.btnFaq)
                .setOnClickListener {
                    // The tap is recorded before navigation, so the event is logged even if the
                    // push fails.
                    viewModel.analytics.eventTapFAQ()
                    displayFaq()
                }

        view.findViewById<LinearLayout>(R.id.btnLogout)
                .setOnClickListener {
                    viewModel.analytics.eventTapLogout()

                    // The backstack is cleared before onLogout runs, so any screen that onLogout
                    // sets up does not start on top of the old history.
                    router.backstack.clear()
                    viewModel.onLogout()
                }
    }

    fun displayFaq()
    {
        // HorizontalChangeHandler is set for both push and pop, so the FAQ screen slides in
        // sideways and slides back out the same way when popped.
        router
                .pushController(
                        RouterTransaction.with(FAQController())
                                .pushChangeHandler(HorizontalChangeHandler())
                                .popChangeHandler(HorizontalChangeHandler()))
    }
}
