/*
 * Sorts any T by GeneralAssigned date, ascending.
 */
package com.elrilix.whitelabel.viewmodel.observation

import com.elrilix.whitelabel.model.GeneralAssigned
import kotlin.comparisons.compareValues

/**
 * Orders assignees by their date.
 */
class QuestionCardViewModelUpdateAssigneesSpecialInlinedCompareByClosure1x1<T> : Comparator<T> {
    /**
     * Both arguments must be GeneralAssigned, or the cast throws; compareValues orders null dates
     * first.
     */
    override fun compare(o: T, o1: T): Int = compareValues((o as GeneralAssigned).date, (o1 as GeneralAssigned).date)
}
