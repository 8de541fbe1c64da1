/*
 * Binds a collapsible section header in the form list. It shows the title, picks an arrow from the
 * view model's collapsed flag and passes clicks on to the view model. Touches on the row are
 * reported to the form controller as the focused row. The subscription container is released on
 * detach and replaced on attach.
 */
package com.elrilix.whitelabel.controller.form

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.viewmodel.form.HeaderFormFieldViewModel
import com.elrilix.whitelabel.widget.TouchInterceptingLinearLayout

import rx.subscriptions.CompositeSubscription

class HeaderViewHolder(view: View, var mainController: FormController) : FormViewHolder<HeaderFormFieldViewModel>(view) {

    /**
     * Replaced in onAttach because an unsubscribed CompositeSubscription at once unsubscribes
     * anything added to it later.
     */
    var compositeSubscription = CompositeSubscription()

    override fun onDetach() {
        compositeSubscription.unsubscribe()
    }

    override fun onAttach() {
        compositeSubscription.unsubscribe()
        compositeSubscription = CompositeSubscription()
    }

    val headerStatus : ImageView by bindView(R.id.ivHeaderStatus)

    private val textView : TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)

    override fun bind(viewModel: HeaderFormFieldViewModel) {
        super.bind(viewModel)
        textView.text = viewModel.title
        // A collapsed section shows a down arrow and an expanded one shows an up arrow.
        when(viewModel.collapsed){
            true->{
                headerStatus.setImageResource(R.drawable.ic_keyboard_arrow_down)
            }
            false->{
                headerStatus.setImageResource(R.drawable.ic_keyboard_arrow_up)
            }
        }
        view.setOnClickListener {
            viewModel.onHeaderClick()
        }
        (itemView as TouchInterceptingLinearLayout).setTouchInterceptListener {
            // adapterPosition is read when the touch happens, so the position stays right if the
            // row moved after bind.
            mainController.focusedRow = adapterPosition
        }
    }
}
