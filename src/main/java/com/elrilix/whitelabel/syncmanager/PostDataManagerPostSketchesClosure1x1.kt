/*
 * Predicate that keeps only images which already have a non-null id.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Image

internal object PostDataManagerPostSketchesClosure1x1 : (Image) -> Boolean {
    override fun invoke(it: Image): Boolean = it.id != null
}
