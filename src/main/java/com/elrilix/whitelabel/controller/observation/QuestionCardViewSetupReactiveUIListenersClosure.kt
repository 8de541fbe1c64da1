/*
 * Selection filter that drops nothing-selected events from an adapter view's selection stream and
 * passes every other selection event.
 */
package com.elrilix.whitelabel.controller.observation

import com.jakewharton.rxbinding.widget.AdapterViewNothingSelectionEvent
import com.jakewharton.rxbinding.widget.AdapterViewSelectionEvent
import rx.functions.Func1

internal object QuestionCardViewSetupReactiveUIListenersClosure : Func1<AdapterViewSelectionEvent, Boolean> {
    override fun call(selection: AdapterViewSelectionEvent): Boolean {
        return when (selection) {
            is AdapterViewNothingSelectionEvent -> false
            else -> true
        }
    }
}
