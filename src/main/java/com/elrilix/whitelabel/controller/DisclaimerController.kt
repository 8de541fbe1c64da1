/*
 * Shows a disclaimer screen whose text comes from the view model. Its accept button pops this
 * controller off the router, returning to the screen beneath.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.viewmodel.DisclaimerViewModel

class DisclaimerController : BaseController<DisclaimerViewModel> {
    override val layoutResId: Int
        get() = R.layout.controller_disclaimer

    constructor(bundle: Bundle) : super(bundle)
    constructor(viewModel: DisclaimerViewModel) : super(viewModel)

    override val menuResId: Int = 0

    /**
     * The base binding runs first. The text view and button are then looked up in the
     * controller_disclaimer layout.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)

        view.findViewById<TextView>(R.id.textView).text = viewModel.text
        // Accepting only removes this screen; nothing else is recorded here.
        view.findViewById<Button>(R.id.btnAccept).setOnClickListener { router.popController(this) }
    }
}
