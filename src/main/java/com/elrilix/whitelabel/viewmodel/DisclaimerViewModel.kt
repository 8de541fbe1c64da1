/*
 * Passes disclaimer text through a bundle. create() stores the text, and the constructor reads it
 * back and throws if it is missing.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.util.JvmBundle

class DisclaimerViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    companion object {
        var KEY_TEXT = "DisclaimerViewModel.text"
            private set

        fun create(text: String) = DisclaimerViewModel(JvmBundle().put(KEY_TEXT, text))
    }

    override val title = "Disclaimer"

    val text = bundle.string(KEY_TEXT)!!
}
