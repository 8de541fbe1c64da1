/*
 * Same expanded-card gate for string-list emissions: the list, even null, is not looked at, only
 * the root expanded position against this binding's.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import rx.functions.Func1

internal class QuestionCardViewSetupRootViewModelListenersClosure5(private val rootViewModel: ObservationViewModel, private val data: ViewBindingData<*, *>) : Func1<List<String>?, Boolean> {
    override fun call(data: List<String>?): Boolean {
        // this.data names the binding, since the parameter shadows it.
        return rootViewModel.expandedPosition.value.toInt() == this.data.position
    }
}
