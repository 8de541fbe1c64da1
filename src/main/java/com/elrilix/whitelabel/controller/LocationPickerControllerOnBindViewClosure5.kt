/*
 * When it receives true, shows a dialog saying the map preview needs a network connection. Both
 * its Ok button and cancelling the dialog set showMapCancelRetry back to false. A false value is
 * ignored.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.extensions.showDialog
import rx.functions.Action1

internal class LocationPickerControllerOnBindViewClosure5(private val controller: LocationPickerController) : Action1<Boolean> {

    override fun call(t: Boolean) {
        if (t) controller.showDialog("Attention",
                "Map preview requires network connection. You may enter an address manually at the top of the screen.",
                "Ok", { controller.viewModel.showMapCancelRetry.value = false },
                cancelListener = { controller.viewModel.showMapCancelRetry.value = false }
        )
    }
}
