package com.elrilix.whitelabel.controller

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theSeededProjectOpensItsHubWithTheRowsTheFlagsAllow() {
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.PROJECTS)
        Host.waitFor("the project list") { activity.top() is ProjectListController && activity.texts().contains("Riverside Tower") }
        activity.top().view!!.findViewById<EditText>(R.id.etSearch).setText("xyz")
        Host.waitFor("the search hides it") { !activity.texts().contains("Riverside Tower") }
        activity.top().view!!.findViewById<EditText>(R.id.etSearch).setText("river")
        Host.waitFor("the search keeps it") { activity.texts().contains("Riverside Tower") }
        activity.tap("Riverside Tower")
        Host.waitFor("the project hub") { activity.top() is ProjectController && activity.texts().isNotEmpty() }
        assertEquals(listOf("OBSERVATIONS", "MOBILE FORMS", "TOOLBOX TALKS", "PROCEDURES", "PROCESS FLOWS", "FILE CABINET"),
            activity.texts().filter { it != "Create" && it != "Edit" })
    }

    /** The texts shown in the top screen's list rows, laid out as on a phone. */
    private fun MainActivity.texts(): List<String> = rows().flatMap { texts(it) }

    private fun MainActivity.rows(): List<View> {
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the list row that shows the text (on its text, as a finger would). */
    private fun MainActivity.tap(text: String) {
        Host.waitFor("a row \"$text\"") { texts().contains(text) }
        rows().first { texts(it).contains(text) }.let { row -> find(row, text)!!.let { if (it.hasOnClickListeners()) it else row } }.performClick()
        Host.waitFor("the tap handled") { true }
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
