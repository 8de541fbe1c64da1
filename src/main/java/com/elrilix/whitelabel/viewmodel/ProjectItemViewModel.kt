/*
 * Enumerates project sections, each expandable unless it is marked false, as PROCEDURES is.
 */
package com.elrilix.whitelabel.viewmodel

enum class ProjectItemViewModel(val expandable: Boolean = true) {
    INSPECTIONS, MOBILE_FORMS, TOOLBOX_TALKS, PROCEDURES(expandable = false), PROCESS_FLOWS(expandable = false), FILE_CABINET(
        expandable = false
    )
}
