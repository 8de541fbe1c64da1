/*
 * Renders a question group as a single italic button titled from the group's view model, and a
 * click calls onGroupClick. onAttach swaps in a fresh CompositeSubscription and onDetach
 * unsubscribes it. This matters because an unsubscribed CompositeSubscription cancels anything
 * added to it afterwards.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.Button

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.viewmodel.form.GroupFormFieldViewModel

import rx.subscriptions.CompositeSubscription

class QuestionGroupViewHolder(view: View) : FormViewHolder<GroupFormFieldViewModel>(view) {
    val btnAddGroup: Button by bindView(R.id.btnAddGroup);
    var compositeSubscription: CompositeSubscription = CompositeSubscription()

    override fun bind(viewModel: GroupFormFieldViewModel) {
        super.bind(viewModel)

        btnAddGroup.text = viewModel.title
        // Italic is applied on top of whatever typeface the button currently has.
        btnAddGroup.setTypeface(btnAddGroup.getTypeface(), Typeface.ITALIC)

        btnAddGroup.setOnClickListener {
            viewModel.onGroupClick()
        }
    }

    override fun onAttach() {
        compositeSubscription.unsubscribe()
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetach() {
        compositeSubscription.unsubscribe()
    }
}
