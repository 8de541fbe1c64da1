/*
 * Checks that DbMetadataHelper, wired through DbModule as the app wires it, records per-column
 * change metadata only when a stored row changes. Putting a new Answer stores an empty metadata
 * map. Putting a copy with a changed answer and severity stores metadata keyed by exactly those
 * two column names, the severity entry carrying the helper's userId, and keeps the copy's dirtyAt
 * of 200 as given.
 */
package com.elrilix.whitelabel.db

import android.app.Application
import android.preference.PreferenceManager
import com.elrilix.whitelabel.dagger.DbModule
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.ISO8601Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbMetadataHelperTest {

    @Test
    fun stampsTheChangedFieldsOfAStoredRow() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val module = DbModule()
        val db = module.provideSQLite(module.provideDbOpenHelper(context, prefs))
        val helper = module.provideDbMetadataHelper(db, prefs)
        helper.userId = 5

        helper.putBlocking(Answer(null, null, 5, 100L, AnswerValue.YES, 1, 1, 1, 0, ISO8601Date(), "key-1", null, null, null, null))
        // Read back so the copy below carries the stored row's _id and the second read can find
        // that row by it.
        val stored = db.getBlocking(Answer::class.java, AnswerTable.ALL_QUERY)!!
        assertEquals(emptyMap<String, Any>(), stored.metadata)

        helper.putBlocking(stored.copy(answer = AnswerValue.FOLLOW_UP_REQUIRED, severity = 3, dirtyAt = 200L))
        val updated = db.getBlocking(Answer::class.java, AnswerTable.idQuery(stored._id!!))!!
        assertEquals(setOf("answer", "severity"), updated.metadata!!.keys)
        assertEquals(5L, updated.metadata!!["severity"]!!.userId)
        assertEquals(200L, updated.dirtyAt)
    }
}
