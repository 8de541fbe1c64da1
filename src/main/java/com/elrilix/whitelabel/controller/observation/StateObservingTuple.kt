/*
 * Records a QuestionCardView.ExpandedState transition: the new state, the previous state, and a
 * change count.
 */
package com.elrilix.whitelabel.controller.observation

data class StateObservingTuple(val newState: QuestionCardView.ExpandedState, val oldState: QuestionCardView.ExpandedState, val changeCount: Int)
