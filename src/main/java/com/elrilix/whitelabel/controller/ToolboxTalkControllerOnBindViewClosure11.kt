/*
 * Handles the tap that emails a toolbox talk: logs it and saves, then warns when the talk isn't
 * synched, refuses when nothing is recorded, or sends.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog

internal class ToolboxTalkControllerOnBindViewClosure11 (val controller : ToolboxTalkController) : View.OnClickListener {
    override fun onClick(v: View?) {
        controller.viewModel.analytics.eventTapToolboxTalksSendEmail(controller.viewModel.topic.id.toString())
        // Saving runs before any check, so work is kept even when a dialog stops the send.
        controller.viewModel.saveAndFinishLater()

        // With synch true and a status of -1 the tap reaches the content check; any status above
        // -1 shows the not-synched dialog instead.
        if (!controller.viewModel.talkSynchStatus.value || controller.viewModel.currentToolboxTalksStatusBeforeEmailing > -1) {
            controller.showNotSynchedEmailDialog(ToolboxTalkControllerOnBindViewClosure11x1(this))
        } else {
            if (controller.viewModel.notes.value.isNullOrEmpty()
                    && controller.viewModel.signatures.value.isNullOrEmpty()
                    && controller.viewModel.images.value.isNullOrEmpty()) {
                controller.showAttentionDialog(R.string.cannot_send_email_toolbox_talk)
            } else {
                controller.viewModel.sendEmail()
            }
        }
    }
}
