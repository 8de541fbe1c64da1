/*
 * Rx mapping function that ignores the emitted Int and returns the lesson category currently
 * selected in the view's spinner.
 */
package com.elrilix.whitelabel.controller

import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.widget.HintSpinner

import rx.functions.Func1

class LessonControllerOnBindViewClosure6(private val view: View) : Func1<Int, LessonCategory> {
    override fun call(integer: Int?): LessonCategory {
        val spinner = view.findViewById<HintSpinner>(R.id.spnLessonCategory)
        // The cast throws if nothing is selected or the item is not a LessonCategory.
        return spinner.selectedItem as LessonCategory
    }
}
