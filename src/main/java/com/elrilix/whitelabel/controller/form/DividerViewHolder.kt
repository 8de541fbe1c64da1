package com.elrilix.whitelabel.controller.form

import android.view.View

import com.elrilix.whitelabel.controller.FormController

/** Row for a divider field: only its title and a line. */
class DividerViewHolder(view: View, mainController: FormController) : FieldBackedViewHolder(view, mainController)
