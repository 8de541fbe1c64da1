/*
 * Holds one lesson row's views: a label, email and delete buttons and a progress view, each bound
 * lazily by id.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import butterknife.bindView

import com.capitalconstructionsoltuions.zurichsafety.R
import com.elrilix.whitelabel.util.RxViewHolder

class LessonViewHolder(view: View) : RxViewHolder(view) {
    val textView by bindView<TextView>(R.id.textView)
    val btnEmail by bindView<ImageButton>(R.id.btnEmail)
    /**
     * Its id comes from com.elrilix.whitelabel.R, not the imported R.
     */
    val btnDelete by bindView<ImageButton>(com.elrilix.whitelabel.R.id.btnDelete)
    val progressView by bindView<View>(R.id.progress)


}
