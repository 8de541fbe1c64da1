package com.elrilix.whitelabel

import com.elrilix.whitelabel.Host.top
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program's start here (README): the stand-in server on host_base_url's port, then MainActivity with the real
 * App and manifest in Robolectric, the app's host; prints what the first screen shows, then stops both.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val server = Host.startServer()
        // finally stops the server even when launch fails.
        try {
            val screen = Host.launch().top()
            println("First screen: ${screen.javaClass.simpleName}")
            show(screen.view!!)
        } finally {
            server.stop()
        }
    }

    private fun show(view: View) {
        // A hidden group's children are skipped too.
        if (view.visibility != View.VISIBLE) return
        // CheckBox, Button and EditText are TextViews, so they must be matched before TextView.
        when (view) {
            is CheckBox -> println("  [ ] ${view.text}")
            is Button -> println("  [${view.text}]")
            is EditText -> println("  ${view.hint ?: resourceName(view)}: ${view.text}")
            is TextView -> if (view.text.isNotBlank()) println("  ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }

    /**
     * Views without an id have NO_ID (-1), which getResourceEntryName cannot look up.
     */
    private fun resourceName(view: View) = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "field"
}
