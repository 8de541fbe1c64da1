/*
 * Accumulator for a scan over expanded states: builds a tuple from the incoming state, the
 * previous tuple's newState, and changeCount plus one.
 */
package com.elrilix.whitelabel.controller.observation

import rx.functions.Func2

internal object QuestionCardViewInitUIClosure11 : Func2<StateObservingTuple, QuestionCardView.ExpandedState, StateObservingTuple> {
    override fun call(tuple: StateObservingTuple, newState: QuestionCardView.ExpandedState): StateObservingTuple {
        return StateObservingTuple(newState, tuple.newState, tuple.changeCount + 1)
    }
}
