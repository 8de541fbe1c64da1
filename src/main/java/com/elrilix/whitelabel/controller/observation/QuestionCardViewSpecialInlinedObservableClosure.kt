package com.elrilix.whitelabel.controller.observation

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class QuestionCardViewSpecialInlinedObservableClosure(private val initialValue: Any?, startValue: Boolean, private val view: QuestionCardView) : ObservableProperty<Boolean>(startValue) {
    /**
     * Runs after every assignment, even when the new value equals the old one.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Lets the view set the property once without triggering a UI update.
        if (view.expandedDelegateBlocked) {
            //If the delegate is blocked, none of the code below is run; the block only lasts for one change.
            view.expandedDelegateBlocked = false
        } else {
            with(view.viewModel) {
                //Expanding a collapsed card opens the answer view.
                if (newValue && expandedState.value == QuestionCardView.ExpandedState.COLLAPSED) {
                    // Written before newExpandedState is read, so an opening card shows ANSWER
                    // rather than COLLAPSED.
                    expandedState.value = QuestionCardView.ExpandedState.ANSWER
                }

                //When collapsing we pass COLLAPSED, otherwise the current state.
                val newExpandedState = if (!newValue) QuestionCardView.ExpandedState.COLLAPSED else expandedState.value

                //We make sure to update the view.
                view.setupUIState(newExpandedState)
            }
        }
    }
}
