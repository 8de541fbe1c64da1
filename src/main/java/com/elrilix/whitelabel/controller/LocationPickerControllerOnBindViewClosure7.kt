/*
 * Takes an emitted address string, hides the progress bar and the loading label, and writes the
 * string into editText. A null value leaves the field empty, since setText treats null as empty
 * text.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.widget.CCSProgressView
import rx.functions.Action1

internal class LocationPickerControllerOnBindViewClosure7(private val view: View) : Action1<String?> {

    override fun call(t: String?) {
        view.findViewById<CCSProgressView>(R.id.progressBar).visible = false
        view.findViewById<TextView>(R.id.tvLoading).visible = false
        view.findViewById<EditText>(R.id.editText).setText(t)
    }
}
