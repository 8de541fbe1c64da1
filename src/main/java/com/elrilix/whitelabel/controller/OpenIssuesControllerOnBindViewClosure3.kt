/*
 * Sets the by-date button's rotation from each emitted flag: true keeps it at 0 degrees, false
 * turns it 180.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.ImageView
import com.elrilix.whitelabel.R
import rx.functions.Action1

internal class OpenIssuesControllerOnBindViewClosure3(private val view: View): Action1<Boolean> {
    override fun call(t: Boolean) {
        view.findViewById<ImageView>(R.id.btnByDate).rotation = if(t) 0f else 180f
    }
}
