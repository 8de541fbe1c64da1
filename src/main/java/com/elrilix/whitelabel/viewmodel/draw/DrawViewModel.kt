/*
 * Holds the name typed for a signature and a signed flag. When finished, it stores the current
 * names plus a non-blank name as a string set in the injected SharedPreferences, under
 * internalSetName, which subclasses may override.
 */
package com.elrilix.whitelabel.viewmodel.draw

import android.content.SharedPreferences

import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.ViewModel

import javax.inject.Inject

open class DrawViewModel(bundle: JvmBundle): ViewModel(bundle) {

    override val title = "Signature"

    companion object {
        val KEY_NAMES_SET = "SignatureViewModel.signatureNamesSet"
        fun create() = DrawViewModel(JvmBundle())
    }

    var namesSet: Set<String>? = null

    @Inject lateinit var sharedPrefs: SharedPreferences
    open val internalSetName = KEY_NAMES_SET

    val name = Variable("")

    fun onFinish() {
        // Blank or whitespace-only names write nothing. sharedPrefs must be injected before this
        // runs, or the lateinit access throws.
        if(name.value.isNotBlank()) {
            sharedPrefs.edit().putStringSet(internalSetName, namesSet?.plus(name.value)).apply()
        }
    }

    var signed = false
}
