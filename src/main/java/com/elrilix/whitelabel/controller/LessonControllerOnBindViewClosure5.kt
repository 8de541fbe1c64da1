/*
 * Rx mapping function that ignores the emitted Int and returns the lesson type currently selected
 * in the view's spinner.
 */
package com.elrilix.whitelabel.controller

import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.widget.HintSpinner

import rx.functions.Func1

class LessonControllerOnBindViewClosure5(private val view: View) : Func1<Int, LessonType> {
    override fun call(integer: Int?): LessonType {
        val hintNumberPicker = view.findViewById<HintSpinner>(R.id.spnLessonType)
        // The cast throws if nothing is selected or the item is not a LessonType.
        return hintNumberPicker.selectedItem as LessonType
    }
}
