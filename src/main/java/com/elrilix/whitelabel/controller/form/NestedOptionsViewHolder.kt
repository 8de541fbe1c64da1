/*
 * Reuses the single-option form row unchanged, only redeclaring mainController as an overriding
 * FormController property.
 */
package com.elrilix.whitelabel.controller.form

import android.view.View

import com.elrilix.whitelabel.controller.FormController

class NestedOptionsViewHolder(view: View, mainController: FormController) : SingleOptionsViewHolder(view, mainController) {
    override var mainController: FormController = mainController
}
