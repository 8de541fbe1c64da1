/*
 * Checks DbOpenHelper's schema under a plain Application. A fresh database is at version 42 and
 * round-trips a project, an answer and a corrective action through StorIO. A database set back to
 * version 41 is upgraded on reopening. storIO registers every mapping in
 * ObjectMapping.ObjectMappingSet.ALL, so reads and writes go through the same type mappings as the
 * app. Both tests pass the same preferences file to the helper.
 */
package com.elrilix.whitelabel.db

import android.app.Application
import android.content.ContentValues
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Project
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbOpenHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)

    // the StorIO set that DbModule.provideSQLite builds
    private fun storIO(helper: DbOpenHelper): StorIOSQLite {
        val builder = DefaultStorIOSQLite.builder().sqliteOpenHelper(helper)
        // Each mapping is registered under DbModel so one loop can add them all; the casts are
        // unchecked because the set mixes model classes.
        for (mapping in ObjectMapping.ObjectMappingSet.ALL) {
            @Suppress("UNCHECKED_CAST")
            builder.addTypeMapping(mapping.cls as Class<DbModel>, mapping.mapping as SQLiteTypeMapping<DbModel>)
        }
        return builder.build()
    }

    @Test
    fun createsVersion42AndKeepsProjectsAndAnswers() {
        val helper = DbOpenHelper(context, prefs)
        assertEquals(42, helper.readableDatabase.version)
        val db = storIO(helper)

        val project = Project(null, 7, "Tower", true, false, ISO8601Date(1000), null, listOf(1, 2), listOf(3), listOf(4), listOf(5))
        val projectId = db.putBlocking(project).insertedId()
        // insertedId gives the new local _id, and the row read back must equal the input with only
        // _id filled in.
        assertEquals(project.copy(_id = projectId), db.getBlocking(Project::class.java, ProjectTable.idQuery(projectId!!)))

        val answer = Answer(null, 9, 1, 123L, AnswerValue.FOLLOW_UP_REQUIRED, 2, 3, 1, 0, ISO8601Date(2000), "key-1",
            1.5, 2.5, 10.0, 3.0, externalObservationId = 4, partyObserved = "GC", reference = "R1")
        val answerId = db.putBlocking(answer).insertedId()
        val read = db.getBlocking(Answer::class.java, AnswerTable.idQuery(answerId!!))!!
        // The fields are compared as one list, so a mismatch shows all of them at once. The last
        // entry, 123, is dirtyAt.
        assertEquals(listOf(answerId, 9L, AnswerValue.FOLLOW_UP_REQUIRED, 2L, 3, 1L, "key-1", 1.5, 2.5, 4L, "GC", "R1", 123L),
            listOf(read._id, read.id, read.answer, read.observationId, read.severity, read.externalQuestionId, read.clientObjectKey,
                read.lat, read.lng, read.externalObservationId, read.partyObserved, read.reference, read.dirtyAt))

        // an action known only by its answer's server id keeps its local answer id unset
        db.putBlocking(CorrectiveAction(null, 5, null, true, null, null, null, 9, false, null, null, "Barrier"))
        val action = db.getBlocking(CorrectiveAction::class.java, CorrectiveActionTable.answerExternalQuery(9))!!
        // answerId stays null while externalAnswerId holds 9.
        assertEquals(listOf(null, 9L, "Barrier"), listOf(action.answerId, action.externalAnswerId, action.text))
    }

    @Test
    fun upgradeFrom41AddsFileAttachmentsAndDropsForms() {
        // Builds the old state by hand: drops the attachments table, leaves a row in forms, sets
        // the version to 41 and closes. The next helper then has to upgrade.
        DbOpenHelper(context, prefs).writableDatabase.apply {
            execSQL("DROP TABLE ${FileAttachmentTable.TABLE_NAME}")
            insert(FormTable.TABLE_NAME, null, ContentValues().apply { put(FormTable.NAME.name, "Old form"); put(FormTable.FIELDS.name, "[]") })
            version = 41
            close()
        }

        val db = DbOpenHelper(context, prefs).readableDatabase
        // Opening at version 41 must leave the database at 42.
        assertEquals(42, db.version)
        // The attachments table exists again and is empty, and the forms table no longer holds the
        // old row.
        db.rawQuery("SELECT COUNT(*) FROM ${FileAttachmentTable.TABLE_NAME}", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.rawQuery("SELECT COUNT(*) FROM ${FormTable.TABLE_NAME}", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }
}
