/*
 * Holds a project row's root view, name label and selection checkbox, each looked up lazily by
 * view ID on first access through bindView.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.RxViewHolder

class ProjectsViewHolder(view: View) : RxViewHolder(view) {
	val rootView: View by bindView(R.id.row_projects_root)
	val projectsName: TextView by bindView(R.id.projects_tv)
	val checkBox: CheckBox by bindView(R.id.select_cb)
}
