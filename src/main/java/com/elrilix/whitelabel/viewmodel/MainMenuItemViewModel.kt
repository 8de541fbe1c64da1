/*
 * Main menu entries, each with a drawable resource and a hidden flag; no entry sets hidden, so all
 * are shown.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.R

enum class MainMenuItemViewModel(val image: Int, val hidden: Boolean = false) {
    PROJECTS(R.drawable.ic_projects),
    OPEN_ISSUES(R.drawable.ic_open_issues),
    ANALYTICS(R.drawable.ic_analytics),
    LESSONS_LEARNED(R.drawable.ic_lessons_learned),
    BATCH_REPORTING(R.drawable.ic_batch_reporting),
    SUPPORT(R.drawable.ic_support);
}
