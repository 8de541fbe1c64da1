package com.elrilix.whitelabel.controller.form

import android.view.View

import com.elrilix.whitelabel.controller.FormController

/** Row for a currency field: a decimal amount typed into an edit text, as in a number row. */
class CurrencyViewHolder(view: View, mainController: FormController) : NumberViewHolder(view, mainController)
