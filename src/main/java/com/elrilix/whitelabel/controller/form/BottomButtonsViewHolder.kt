/*
 * Binds the form's footer row to two actions on the owning FormController. Each button logs an
 * analytics event with the form id first. Finished hands off to the controller's field-checking
 * close. Email sends straight away only when the report is synched and the stored pre-email status
 * is -1 or lower. Otherwise it shows a dialog that calls the same sendEmail on confirmation.
 */
package com.elrilix.whitelabel.controller.form

import android.view.View
import android.widget.Button

import butterknife.bindView

import com.capitalconstructionsoltuions.zurichsafety.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import com.elrilix.whitelabel.viewmodel.form.BottomButtonsFormFieldViewModel

class BottomButtonsViewHolder(view: View,
                              var mainController: FormController
) : FormViewHolder<BottomButtonsFormFieldViewModel>(view) {

    val btnEmail: Button by bindView(R.id.btnEmail)
    val btnFinished: Button by bindView(R.id.btnFinished)

    /**
     * The passed view model is not used; both actions read state from mainController.viewModel.
     */
    override fun bind(viewModel: BottomButtonsFormFieldViewModel) {
        btnFinished.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormFinished(mainController.viewModel.form.id.toString())
            mainController.closeControllerWithFieldsChecking()
        }
        btnEmail.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormSendEmail(mainController.viewModel.form.id.toString())
            // For example, with synch status true and currentReportStatusBeforeEmailing 0, the
            // check fails and the not-synched dialog is shown.
            if (mainController.viewModel.reportSynchStatus.value && mainController.viewModel.currentReportStatusBeforeEmailing <= -1) {
                mainController.viewModel.sendEmail()
            } else {
                mainController.showNotSynchedEmailDialog {
                    mainController.viewModel.sendEmail()
                }
            }

        }
    }
}
