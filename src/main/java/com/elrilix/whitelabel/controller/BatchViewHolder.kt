/*
 * Holds the views of one batch list row, each bound by id through bindView: the row root, the
 * project, assessment and date labels, and a selection check box.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.RxViewHolder

class BatchViewHolder(view: View) : RxViewHolder(view) {
    val rootView by bindView<View>(R.id.row_batch_root)
    val projectName by bindView<TextView>(R.id.project_tv)
    val assessmentName by bindView<TextView>(R.id.assessment_tv)
    val dateTextView by bindView<TextView>(R.id.date_tv)
    val checkBox by bindView<CheckBox>(R.id.select_cb)
}
