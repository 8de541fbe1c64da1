/*
 * Acts only when it receives true, and then shows a dialog saying the snapshot needs a network.
 * Both retrying and cancelling the dialog call retrySaveClick with the held view. Continuing
 * finishes with a null address.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.elrilix.whitelabel.extensions.showDialog
import rx.functions.Action1

internal class LocationPickerControllerOnBindViewClosure4(private val controller: LocationPickerController, private val view: View) : Action1<Boolean> {

    override fun call(t: Boolean) {
        if (t) controller.showDialog("Attention",
                "Map Snapshot requires cellular or wifi network to be saved properly.",
                "Retry Saving", { controller.retrySaveClick(view) },
                "Continue Without Snapshot", { controller.parseAddressAndFinish(null) },
                { controller.retrySaveClick(view) }
        )
    }
}
