/*
 * Binds open-issue rows from each binding event. It sets the status icon from the row's answer,
 * alternates the background colour by position and routes clicks to the controller. Finally it
 * hands off to the controller's bindViewHolder for the remaining fields.
 */
package com.elrilix.whitelabel.controller

import android.widget.ImageView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.IssueRowViewModel
import rx.functions.Action1

internal class OpenIssuesControllerOnBindViewClosure(private val controller: OpenIssuesController): Action1<ViewBindingData<OpenIssuesController.ViewHolder, IssueRowViewModel>> {
    override fun call(t: ViewBindingData<OpenIssuesController.ViewHolder, IssueRowViewModel>) {
        t.viewHolder.itemView.findViewById<ImageView>(R.id.imvStatus).setImageResource(controller.statusImage(t.data.answer))
        // Even positions get the primary colour and odd positions the secondary one; for example,
        // position 3 gets the secondary colour.
        t.viewHolder.itemView.setBackgroundColor(controller.getColor(if(t.position % 2 == 0) R.color.primaryListBackground else R.color.secondaryListBackground))
        t.viewHolder.itemView.setOnClickListener {
            controller.onIssueClicked(t.data)
        }
        controller.bindViewHolder(t.viewHolder, t.data)
    }
}
