/*
 * View holder that binds the create-lesson button and the lesson type, category and priority
 * spinners by view id.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.Button

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.widget.HintSpinner

class LessonHeaderViewHolder(view: View) : RxViewHolder(view) {
    /**
     * bindView resolves each view on first access, so a missing id fails there rather than when
     * the holder is constructed.
     */
    val btnCreateLesson: Button by bindView(R.id.btnCreateLesson)
    val spnLessonType: HintSpinner by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.spnLessonType)
    val spnLessonCategory: HintSpinner by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.spnLessonCategory)
    val spnLessonPriority: HintSpinner by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.spnLessonPriority)
}
