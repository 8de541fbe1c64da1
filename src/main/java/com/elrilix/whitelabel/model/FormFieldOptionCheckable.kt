/*
 * Wraps an option with mutable selection state and an optional answer.
 */
package com.elrilix.whitelabel.model

data class FormFieldOptionCheckable(
        val formFieldOption: FormFieldOption,
        var multiAnswer: ReportField2MultiAnswer? = null,
        var checked: Boolean = false
)
