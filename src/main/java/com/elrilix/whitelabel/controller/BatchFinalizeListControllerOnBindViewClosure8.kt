/*
 * Keeps the email batch button disabled while the observed Boolean is true and enabled while it is
 * false; the view must contain btnEmailBatch.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.Button
import com.elrilix.whitelabel.R
import rx.functions.Action1

internal class BatchFinalizeListControllerOnBindViewClosure8(private val view: View) : Action1<Boolean> {
    override fun call(t: Boolean) {
        val btn = view.findViewById<Button>(R.id.btnEmailBatch)!!
        btn.isEnabled = !t
    }
}
