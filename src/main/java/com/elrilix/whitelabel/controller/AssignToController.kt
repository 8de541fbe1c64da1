/*
 * Shows a searchable list of contacts and hands the one the user taps back to the controller that
 * opened this screen. The contacts query starts only once READ_CONTACTS is granted. When the view
 * binds, the permission is checked, and if it is missing a request is made. A granted result comes
 * back through onRequestPermissionsResult and repeats the check, which then starts the query in
 * the view model. A tapped row reports its email to the target controller and pops this screen.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.viewmodel.AssignToViewModel
import com.elrilix.whitelabel.viewmodel.Contact

class AssignToController : SearchableListController<Contact, AssignToViewModel> {
    interface AssignToListener {
        fun onAssignToPicked(email: String)
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult uses to recognise the answer to the
         * contacts request. Only this class can change it.
         */
        var REQUEST_PERMISSION_CONTACTS = 8
            private set
    }

    constructor(viewModel: AssignToViewModel, target: Controller) : super(viewModel) {
        // The target must implement AssignToListener, or the cast in the row click handler throws
        // ClassCastException.
        targetController = target
    }

    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View, viewState: Bundle?) {
        super.onBindView(view, viewState)
        doQueryWithContactsPermission()
    }

    override fun bindViewHolder(viewHolder: SearchableListController.ViewHolder, data: Contact) {
        super.bindViewHolder(viewHolder, data)
        viewHolder.itemView.setOnClickListener({
            (targetController as AssignToController.AssignToListener).onAssignToPicked(data.email)
            // This screen closes only after the email has been delivered to the target.
            router.popController(this)
        })
    }

    private fun doQueryWithContactsPermission() {
        val activity = activity!!
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            viewModel.onContactsPermissionGranted()
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS),
                    REQUEST_PERMISSION_CONTACTS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_CONTACTS) {
            // An empty result array, as when the request is interrupted, counts as a denial, and
            // nothing is queried.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doQueryWithContactsPermission()
            }
        } else {
            // Request codes this class did not issue are passed on to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
