/*
 * Exposes one model's answer property as a KMutableProperty0, delegating every property operation
 * to model::answer.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer
import kotlin.reflect.KMutableProperty0

internal class AssignInternalViewModelUpdateAnswerClosure(
        model: AssignInternalViewModel
) : KMutableProperty0<Answer> by model::answer
