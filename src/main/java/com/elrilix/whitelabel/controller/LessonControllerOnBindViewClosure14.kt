/*
 * Click listener that sends the lesson email at once only when the lesson is synched and the
 * pre-email status is -1 or lower. Otherwise it shows the not-synched dialog, passing the send as
 * its callback.
 */
package com.elrilix.whitelabel.controller

import android.view.View

import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog

class LessonControllerOnBindViewClosure14(private val controller: LessonController): View.OnClickListener {

    override fun onClick(v: View?) {
        if ((controller.viewModel.lessonSynchStatus.value && controller.viewModel.currentLessonStatusBeforeEmailing <= -1)) {
            controller.viewModel.sendLessonEmail()
        }
        else {
            controller.showNotSynchedEmailDialog({ controller.viewModel.sendLessonEmail() })
        }
    }
}
