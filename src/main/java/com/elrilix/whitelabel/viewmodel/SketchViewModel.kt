/*
 * Drawing view model for sketches, set up like the signature one but with a separate preferences
 * key, so the two name sets are stored apart.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.viewmodel.draw.DrawViewModel

class SketchViewModel(bundle: JvmBundle): DrawViewModel(bundle) {

    override val title: String = "Sketch"
    override val internalSetName: String
        get() = KEY_NAMES_SET

    init {
        // This must come before the sharedPrefs read below.
        DaggerService.appComponent.inject(this)
        // If no set has been saved, this gives an empty set.
        val nameSet = sharedPrefs.getStringSet(KEY_NAMES_SET, setOf())
        namesSet = nameSet
    }

    companion object {
        const val KEY_NAMES_SET = "SketchViewModel.sketchNamesSet"

        /**
         * Builds an instance with a new JvmBundle.
         */
        fun create() = SketchViewModel(JvmBundle())
    }
}
