package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer

import kotlin.reflect.KMutableProperty0

// Property reference to the view model's "answer" property.
internal class AssignExternalViewModelUpdateAnswerClosure(model: AssignExternalViewModel) :
        KMutableProperty0<Answer> by model::answer
