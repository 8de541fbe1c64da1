/*
 * Filter predicate that passes an images-and-PDF pair only when its image list is non-null; the
 * Boolean is not checked.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.model.Image
import rx.functions.Func1

internal object QuestionCardViewInitUIClosure3 : Func1<Pair<List<Image>?, Boolean>, Boolean> {
    override fun call(imagesAndIsPdf: Pair<List<Image>?, Boolean>): Boolean {
        return imagesAndIsPdf.first != null
    }
}
