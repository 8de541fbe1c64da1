/*
 * Abstract base that stores the field data and sets isHeader to false, leaving the remaining
 * members to subclasses.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormFieldData

abstract class NonHeaderFormFieldViewModel(data: FormFieldData) : FormFieldViewModel {
    override val data: FormFieldData
    override var isHeader = false

    init {
        this.data = data
    }
}
