/*
 * Rx mapping function that ignores the emitted Int and returns the priority currently selected in
 * the view's spinner.
 */
package com.elrilix.whitelabel.controller

import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.widget.HintSpinner

import rx.functions.Func1

class LessonControllerOnBindViewClosure7(private val view: View) : Func1<Int, Int> {
    override fun call(integer: Int?): Int {
        val spinner = view.findViewById<HintSpinner>(R.id.spnLessonPriority)
        // The cast throws if the selected item is null or not an Int.
        return spinner.selectedItem as Int
    }
}
