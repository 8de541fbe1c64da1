/*
 * Defines where an Activity's views are placed, as a ViewGroup chosen per activity. The default
 * returns the root content view found under android.R.id.content.
 */
package com.elrilix.whitelabel.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

interface ViewContainer {
	fun forActivity(activity: Activity): ViewGroup

	companion object {
		val DEFAULT = object : ViewContainer {
			override fun forActivity(activity: Activity): ViewGroup {
				return activity.findViewById<View>(android.R.id.content) as ViewGroup
			}
		}
	}
}
