/*
 * Handles a tap on the email batch report action: it logs an analytics event, then creates the
 * report. If some observations are not yet synchronized, report creation is instead passed as the
 * callback of the not-synched email dialog.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import rx.functions.Action1

internal class BatchFinalizeListControllerOnBindViewClosure7(private val controller: BatchFinalizeListController) : Action1<Unit> {
    override fun call(t: Unit) {
        controller.viewModel.analytics.eventTapEmailBatchReport()

        if (controller.viewModel.hasUnSynchronizedObservations()) {
            controller.apply {
                showNotSynchedEmailDialog({
                    viewModel.createReport()
                })
            }
        } else {
            controller.viewModel.createReport()
        }
    }
}
