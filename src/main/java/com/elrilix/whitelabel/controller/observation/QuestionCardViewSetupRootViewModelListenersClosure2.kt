/*
 * Gates image-list emissions on this card being the expanded one; the emitted list, even null, is
 * not looked at.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.ObservationViewModel
import rx.functions.Func1

internal class QuestionCardViewSetupRootViewModelListenersClosure2(private val rootViewModel: ObservationViewModel, private val data: ViewBindingData<*, *>) : Func1<List<Image>?, Boolean> {
    override fun call(data: List<Image>?): Boolean {
        // The parameter shadows the field, so this.data is needed to reach the binding.
        return rootViewModel.expandedPosition.value.toInt() == this.data.position
    }
}
