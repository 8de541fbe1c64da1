/*
 * Puts the question's name into the title view whenever a question is emitted.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.TextView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Question
import rx.functions.Action1

internal class AssignedIssueControllerOnBindViewClosure3(private val view: View): Action1<Question> {

    override fun call(t: Question) {
        val title = view.findViewById(R.id.tvTitle) as TextView
        title.text = t.name
    }
}
