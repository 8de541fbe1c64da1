/*
 * Passes only a non-null position equal to this binding's position; null or other cards' positions
 * are dropped.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.util.ViewBindingData
import rx.functions.Func1

internal class QuestionCardViewSetupRootViewModelListenersClosure (private val data: ViewBindingData<*, *>) : Func1<Int?, Boolean> {
    override fun call(position: Int?): Boolean {
        return position != null && position == data.position
    }
}
