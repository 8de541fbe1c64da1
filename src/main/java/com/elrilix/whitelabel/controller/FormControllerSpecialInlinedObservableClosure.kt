/*
 * Property delegate for an Int focused-row index. After each assignment, if the previous row was
 * non-negative and differs from the new one, the form's view model persists that previous row.
 */
package com.elrilix.whitelabel.controller

import android.util.Log
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Persist the focused row when it loses focus
 */
class FormControllerSpecialInlinedObservableClosure(private val initialValue: Any?,
                                                    propertyValue: Any?,
                                                    private val formController: FormController
): ObservableProperty<Int>(propertyValue as Int) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val newRow = newValue
        val oldRow = oldValue
        // For example, 3 to 5 persists row 3, while -1 to 2 or 4 to 4 persists nothing.
        if (oldRow >= 0 && oldRow != newRow) {
            Log.d("FormViewModel", "focusedRow persistValue: $oldRow")
            formController.viewModel.persistValue(oldRow)
        }
    }
}
