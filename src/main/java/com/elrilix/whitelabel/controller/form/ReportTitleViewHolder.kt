/*
 * On attach, focuses the title field and places the cursor after its existing text, so typing
 * continues at the end.
 */
package com.elrilix.whitelabel.controller.form

import android.view.View

import com.elrilix.whitelabel.controller.FormController

class ReportTitleViewHolder(view: View, override var mainController: FormController) : TextViewHolder(view, mainController) {
    override fun onAttach() {
        super.onAttach()
        editText.requestFocus()
        editText.setSelection(editText.text.toString().length)
    }
}
