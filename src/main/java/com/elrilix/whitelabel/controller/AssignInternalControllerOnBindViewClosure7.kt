/*
 * Binds one row of the internal-user list: it shades the row by position, shows the user's name
 * and company, and wires the row's delete button. Deleting goes through the controller's view
 * model, then the whole list found under the given root view is redrawn.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.util.ViewBindingData
import com.jakewharton.rxbinding.internal.VoidToUnit
import com.jakewharton.rxbinding.view.RxView
import rx.functions.Action1

internal class AssignInternalControllerOnBindViewClosure7(private val controller: AssignInternalController,
                                                          private val view: View) :
        Action1<ViewBindingData<AssignInternalController.UsersViewHolder, InternalUser>> {

    override fun call(t: ViewBindingData<AssignInternalController.UsersViewHolder,
            InternalUser>) {
        val user = t.data

        // Rows alternate in colour: an even position such as 4 gets the primary background, and an
        // odd one such as 3 (3 % 2 = 1) gets the secondary one.
        t.viewHolder.itemView.setBackgroundColor(controller.getColor(
                if (t.position % 2 == 0) R.color.primaryListBackground else
                    R.color.secondaryListBackground))

        t.viewHolder.userName.text = String.format("%1s %2s, %3s", user.firstName,
                user.lastName, user.companyName)

        // Each click removes this row's user through the view model, then redraws the whole list
        // so the removed row disappears.
        RxView.clicks(t.viewHolder.btnDelete).map(VoidToUnit).subscribe({
            controller.viewModel.deleteAssignedUser(user)
            (view.findViewById(R.id.usersChooseRecycleView) as RecyclerView).adapter!!.notifyDataSetChanged()
        })
    }
}
