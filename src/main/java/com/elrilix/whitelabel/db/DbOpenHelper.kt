/*
 * Creates the app's SQLite database and steps it through each schema version up to
 * DATABASE_VERSION. On a fresh install onCreate builds every table in Tables.ALL_TABLES. On an
 * older database onUpgrade runs each version block above the stored version in order, adding
 * columns and tables or, for versions 32 and 35, copying JSON fields into new link tables. The
 * same helper can empty every table through StorIO and keeps a "load completed" flag in
 * SharedPreferences, which is cleared whenever data is wiped.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.elrilix.whitelabel.extensions.deleteBlocking
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.ExternalAssigned
import com.elrilix.whitelabel.model.FormFieldOption
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.InternalAssigned
import com.google.gson.Gson
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery

/**
 * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this; a new migration
 * needs a higher number here and a matching "oldVersion <" block.
 */
private const val DATABASE_VERSION = 42

private const val DATABASE_NAME = "capital"

/**
 * SQLiteOpenHelper that creates the app database and migrates it between schema versions.
 */
class DbOpenHelper(val context: Context,
                   val sharedPrefs: SharedPreferences) : SQLiteOpenHelper(context,
        DATABASE_NAME,
        null,
        DATABASE_VERSION) {

    /**
     * Runs only when no database file exists, so it builds the latest schema directly and none of
     * the onUpgrade steps apply.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Tables.ALL_TABLES.forEach {
            db.execSQL(it.CREATE_TABLE_QUERY)
        }
    }

    /**
     * Each check is a separate if rather than else-if, so the steps run cumulatively in ascending
     * order: oldVersion 40 runs the <41 and <42 blocks, and oldVersion 1 runs every block.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The dropped tables lose their rows, so the load flag is reset to false, and
        // hasCompletedLoad then reports the load as not done.
        if (oldVersion < 2) {
            dropTable(db, IssueTable.TABLE_NAME)
            db.execSQL(IssueTable.CREATE_TABLE_QUERY)
            dropTable(db, "AppProjects")
            db.execSQL(ProjectTable.CREATE_TABLE_QUERY)
            setHasCompletedLoad(false)
        }
        // Steps below 18 use addColumn, which issues ALTER TABLE unconditionally and fails in
        // SQLite if the column already exists; later steps check first with addColumnIfNotExist.
        if (oldVersion < 3) {
            addColumn(db, FileTable.TABLE_NAME, CommonColumns.DELETED)
        }
        if (oldVersion < 4) {
            addColumn(db, CabinetTable.TABLE_NAME, CommonColumns.DELETED)
        }
        if (oldVersion < 5) {
            addColumn(db, ReportTable.TABLE_NAME, ReportTable.LOCATION_ACCURACY)
            addColumn(db, ReportTable.TABLE_NAME, ReportTable.LOCATION_AGE)
            addColumn(db, ObservationTable.TABLE_NAME, ObservationTable.LAT)
            addColumn(db, ObservationTable.TABLE_NAME, ObservationTable.LNG)
            addColumn(db, ObservationTable.TABLE_NAME, ObservationTable.LOCATION_ACCURACY)
            addColumn(db, ObservationTable.TABLE_NAME, ObservationTable.LOCATION_AGE)
            addColumn(db, AnswerTable.TABLE_NAME, AnswerTable.LAT)
            addColumn(db, AnswerTable.TABLE_NAME, AnswerTable.LNG)
            addColumn(db, AnswerTable.TABLE_NAME, AnswerTable.LOCATION_ACCURACY)
            addColumn(db, AnswerTable.TABLE_NAME, AnswerTable.LOCATION_AGE)
            addColumn(db, LessonTable.TABLE_NAME, LessonTable.LAT)
            addColumn(db, LessonTable.TABLE_NAME, LessonTable.LNG)
            addColumn(db, LessonTable.TABLE_NAME, LessonTable.LOCATION_ACCURACY)
            addColumn(db, LessonTable.TABLE_NAME, LessonTable.LOCATION_AGE)
            addColumn(db, ImageTable.TABLE_NAME, ImageTable.LAT)
            addColumn(db, ImageTable.TABLE_NAME, ImageTable.LNG)
            addColumn(db, ImageTable.TABLE_NAME, ImageTable.LOCATION_ACCURACY)
            addColumn(db, ImageTable.TABLE_NAME, ImageTable.LOCATION_AGE)

        }

        if (oldVersion < 6) {
            db.execSQL(ToolboxTopicTable.CREATE_TABLE_QUERY)
            db.execSQL(ToolboxTalkTable.CREATE_TABLE_QUERY)
            addColumn(db, ProjectTable.TABLE_NAME, ProjectTable.TOOLBOX_TOPIC_IDS)
        }

        if (oldVersion < 7) {
            addColumn(db, ToolboxTopicTable.TABLE_NAME, CommonColumns.ACTIVE)
            addColumn(db, ToolboxTopicTable.TABLE_NAME, CommonColumns.DELETED)
        }

        // Dropping and recreating ToolboxTalk discards all of its existing rows.
        if (oldVersion < 12) {
            dropTable(db, ToolboxTalkTable.TABLE_NAME)
            db.execSQL(ToolboxTalkTable.CREATE_TABLE_QUERY)
        }

        if (oldVersion < 18) {
            addColumnIfNotExist(db, ObservationTable.TABLE_NAME, ObservationTable.QUESTION_IDS)
            addColumnIfNotExist(db, QuestionTable.TABLE_NAME, QuestionTable.CLIENTAPPQUESTION_CATEGORY)
            db.execSQL(QuestionTable.CLEAR_TABLE_DATE_UPDATE)
        }

        if (oldVersion < 20) {
            addColumnIfNotExist(db, ProcedureTable.TABLE_NAME, CommonColumns.ACTIVE)
            addColumnIfNotExist(db, ProcedureTable.TABLE_NAME, CommonColumns.DELETED)

            addColumnIfNotExist(db, ProcessFlowTable.TABLE_NAME, CommonColumns.ACTIVE)
            addColumnIfNotExist(db, ProcessFlowTable.TABLE_NAME, CommonColumns.DELETED)

            db.execSQL(ProcedureTable.CLEAR_TABLE_DATE_UPDATE)
            db.execSQL(ProcessFlowTable.CLEAR_TABLE_DATE_UPDATE)
        }

        if (oldVersion < 22) {
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.INTERNAL_ASSIGNEES)
            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.USER)
            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.EXTERNAL_CONTACT)

            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.EXTERNAL_CONTACT)
            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.USER)

            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.USER)
            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.EXTERNAL_CONTACT)

            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.UPDATED_AT)
            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.CREATED_AT)

            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.UPDATED_AT)
            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.CREATED_AT)

            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.UPLOAD_AT)

            db.execSQL(InternalUserTable.CREATE_TABLE_QUERY)
        }

        if (oldVersion < 23) {
            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.IS_VISIBLE)

            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.IS_VISIBLE)

            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.IS_VISIBLE)

            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.USER)
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.EXTERNAL_ASSIGNEES)
        }

        if (oldVersion < 24) {
            db.execSQL(ToolboxNoteTable.CREATE_TABLE_QUERY)
        }

        if (oldVersion < 25) {
            addColumnIfNotExist(db, ReportFieldTable.TABLE_NAME, ReportFieldTable.SET_ID)
            addColumnIfNotExist(db, ReportFieldTable.TABLE_NAME, ReportFieldTable.MULTI_ANSWERS)
        }

        if (oldVersion < 26) {
            db.execSQL(SketchTable.CREATE_TABLE_QUERY)
        }

        if (oldVersion < 27) {
            addColumnIfNotExist(db, ReportTable.TABLE_NAME, ReportTable.IS_VISIBLE)
        }

        if (oldVersion < 28) {
            addColumnIfNotExist(db, ObservationTable.TABLE_NAME, ObservationTable.USER)
        }

        if (oldVersion < 29) {
            db.execSQL(SynchronizationTable.CREATE_TABLE_QUERY)

            addColumnIfNotExist(db, ReportTable.TABLE_NAME, ReportTable.SYNCHRONIZED)
        }

        if (oldVersion < 30) {
            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.IS_DELETED)
            addColumnIfNotExist(db, SignatureTable.TABLE_NAME, SignatureTable.IS_DELETED)
            addColumnIfNotExist(db, SketchTable.TABLE_NAME, SketchTable.IS_DELETED)
        }
        if (oldVersion < 31) {
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.METADATA)
            addColumnIfNotExist(db, ObservationTable.TABLE_NAME, ObservationTable.METADATA)
            addColumnIfNotExist(db, ReportTable.TABLE_NAME, ReportTable.METADATA)
            addColumnIfNotExist(db, ReportFieldTable.TABLE_NAME, ReportFieldTable.METADATA)
            addColumnIfNotExist(db, LessonTable.TABLE_NAME, LessonTable.METADATA)
            addColumnIfNotExist(db, ToolboxTalkTable.TABLE_NAME, ToolboxTalkTable.METADATA)
            addColumnIfNotExist(db, NoteTable.TABLE_NAME, NoteTable.METADATA)
            addColumnIfNotExist(db, CorrectiveActionTable.TABLE_NAME, CorrectiveActionTable.METADATA)
            addColumnIfNotExist(db, ToolboxNoteTable.TABLE_NAME, ToolboxNoteTable.METADATA)
            addColumnIfNotExist(db, ImageTable.TABLE_NAME, ImageTable.METADATA)
            addColumnIfNotExist(db, SignatureTable.TABLE_NAME, SignatureTable.METADATA)
            addColumnIfNotExist(db, SketchTable.TABLE_NAME, SketchTable.METADATA)
        }

        if (oldVersion < 32) {
            db.execSQL(InAssignee2AnswerTable.CREATE_TABLE_QUERY)
            db.execSQL(ReportField2MultiAnswerTable.CREATE_TABLE_QUERY)

            // SYNCHRONIZED and SET_ID are left out of the cursor projection because they are added
            // only in the <34 and <36 blocks, which run after this one.
            val ignoreFields = mutableListOf<Column>()
            ignoreFields.add(AnswerTable.SYNCHRONIZED)
            ignoreFields.add(AnswerTable.SET_ID)

            migrateVersion32InAssignee2Answer(db, ignoreFields)

            migrateVersion32ReportField2MultiAnswer(db)
        }

        if (oldVersion < 33) {
            addColumnIfNotExist(db, ToolboxTalkTable.TABLE_NAME, ToolboxTalkTable.SYNCHRONIZED)
            addColumnIfNotExist(db, ObservationTable.TABLE_NAME, ObservationTable.SYNCHRONIZED)
            addColumnIfNotExist(db, LessonTable.TABLE_NAME, LessonTable.SYNCHRONIZED)
        }

        if (oldVersion < 34) {
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.SYNCHRONIZED)
            addColumnIfNotExist(db, SynchronizationTable.TABLE_NAME, CommonColumns.DIRTY_AT)
            addColumnIfNotExist(db, NewsTable.TABLE_NAME, NewsTable.END_DATE)
        }

        if (oldVersion < 35) {
            db.execSQL(ExAssignee2AnswerTable.CREATE_TABLE_QUERY)
            db.execSQL(ExternalUserTable.CREATE_TABLE_QUERY)

            // SYNCHRONIZED has already been added by the <34 block at this point, so only SET_ID,
            // added at <36, is left out.
            val ignoreFields = mutableListOf<Column>()
            ignoreFields.add(AnswerTable.SET_ID)
            migrateVersion35ExAssignee2Answer(db, ignoreFields)
        }

        if (oldVersion < 36) {
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.SET_ID)
        }


        if (oldVersion < 37) {
            db.execSQL(ObservationNoteTable.CREATE_TABLE_QUERY)
        }
        if (oldVersion < 38) {
            addColumnIfNotExist(db, ReportTable.TABLE_NAME, ReportTable.IS_DELETED)
        }
        if (oldVersion < 39) {
            addColumnIfNotExist(db, ObservationTable.TABLE_NAME, ObservationTable.IS_DELETED)
        }
        if (oldVersion < 40) {
            addColumnIfNotExist(db, ReportFieldTable.TABLE_NAME, ReportFieldTable.CHOSEN_ANSWER)
        }
        if (oldVersion < 41) {
            addColumnIfNotExist(db, AnswerTable.TABLE_NAME, AnswerTable.LAST_ANSWER_CHANGED)
        }

        // The attachment table is created first and then the forms table is emptied; its schema
        // stays in place.
        if (oldVersion < 42) {
            db.execSQL(FileAttachmentTable.CREATE_TABLE_QUERY)
            migrateToVersion42(db)
        }
    }

    // delete all forms
    private fun migrateToVersion42(db: SQLiteDatabase) {
        db.execSQL("DELETE FROM ${FormTable.TABLE_NAME}")
    }

    /**
     * Copies each answer's JSON list of internal assignees into InAssignee2Answer, writing one
     * link row per assignee that holds the assignee user, its date and the local and external
     * answer ids. Answers whose list is null or empty add nothing.
     */
    private fun migrateVersion32InAssignee2Answer(db: SQLiteDatabase, ignoreFields: List<Column>) {

        val columns = mutableListOf<String>()
        columns.add(CommonColumns._ID.name)
        columns.add(CommonColumns.EXTERNAL_ID.name)
        AnswerTable.COLUMNS.forEach { column ->
            columns.add(column.name)
        }

        val cursor = db.query(AnswerTable.TABLE_NAME,
                              AnswerTable.COLUMNS.filter { !ignoreFields.contains(it) }.map { it.name }.toTypedArray(),
                              null,
                              null,
                              null,
                              null,
                              null,
                              null)

        cursor?.let {
            var hasRow = it.moveToFirst()
            while (hasRow) {

                // jsonOrNull is called once to test for a parsed value and again to take it, so a
                // missing or unparseable field becomes an empty list.
                val internalAssignees = if (it.jsonOrNull<List<InternalAssigned>>(AnswerTable.INTERNAL_ASSIGNEES,
                                                                                  DbOpenHelperMigrateVersion32InAssignee2AnswerInlinedGenericTypeClosure().type!!) != null) {
                    it.jsonOrNull<List<InternalAssigned>>(AnswerTable.INTERNAL_ASSIGNEES,
                                                          DbOpenHelperMigrateVersion32InAssignee2AnswerInlinedGenericTypeClosure2().type!!)!!
                } else {
                    emptyList()
                }

                val localAnswerId = it.longOrNull(CommonColumns._ID)
                val externalAnswerId = it.longOrNull(CommonColumns.EXTERNAL_ID)

                if (internalAssignees.isNullOrEmpty() == false) {

                    // add assignees

                    internalAssignees.forEach { assignee ->

                        val contentValues = ContentValues().apply {

                            put(InAssignee2AnswerTable.ASSIGNEE_ID.name, assignee.user)
                            put(InAssignee2AnswerTable.CREATED_DATE.name, assignee.date)
                            put(InAssignee2AnswerTable.LOCAL_ANSWER_ID.name, localAnswerId)
                            put(InAssignee2AnswerTable.ANSWER_ID.name, externalAnswerId)

                        }

                        db.insert(InAssignee2AnswerTable.TABLE_NAME,
                                  null,
                                  contentValues)
                    }
                }

                hasRow = it.moveToNext()
            }

            it.close()
        }

    }

    /**
     * Copies each report field's JSON list of chosen options into ReportField2MultiAnswer, writing
     * one row per option that holds its id, its deleted flag and the local and external report
     * field ids.
     */
    private fun migrateVersion32ReportField2MultiAnswer(db: SQLiteDatabase) {

        val columns = mutableListOf<String>()
        columns.add(CommonColumns._ID.name)
        columns.add(CommonColumns.EXTERNAL_ID.name)
        ReportFieldTable.COLUMNS.forEach { column ->
            columns.add(column.name)
        }

        val all2Column: Array<String> = ReportFieldTable.COLUMNS.map { it.name }.toTypedArray()

        val cursor = db.query(ReportFieldTable.TABLE_NAME,
                              all2Column,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null)

        cursor?.let {
            var hasRow = it.moveToFirst()
            val gson = Gson()
            while (hasRow) {

                // Gson returns null for a null JSON string, so fields with no stored options skip
                // the insert loop.
                val multiAnswers: List<FormFieldOption>?

                multiAnswers = gson.fromJson<List<FormFieldOption>>(it.stringOrNull(ReportFieldTable.MULTI_ANSWERS),
                                                                    DbOpenHelperMigrateVersion32ReportField2MultiAnswerSelectedOptionsClosure().type)

                val localReportFieldId = it.longOrNull(CommonColumns._ID)
                val externalReportFieldId = it.longOrNull(CommonColumns.EXTERNAL_ID)

                if (multiAnswers.isNullOrEmpty() == false) {

                    // add multi answers

                    multiAnswers.forEach { multiAnswer ->

                        Log.d("TEST_MIGRATION",
                              "migrateVersion32ReportField2MultiAnswer localReportFieldId:$localReportFieldId externalReportFieldId:$externalReportFieldId $multiAnswer")

                        val contentValues = ContentValues().apply {

                            put(ReportField2MultiAnswerTable.MULTI_ANSWER_ID.name, multiAnswer.id)
                            put(CommonColumns.DELETED.name, multiAnswer.isDeleted)
                            put(ReportField2MultiAnswerTable.LOCAL_REPORT_FIELD_ID.name, localReportFieldId)
                            put(ReportField2MultiAnswerTable.REPORT_FIELD_ID.name, externalReportFieldId)

                        }

                        db.insert(ReportField2MultiAnswerTable.TABLE_NAME,
                                  null,
                                  contentValues)
                    }
                }

                hasRow = it.moveToNext()
            }

            it.close()
        }

    }

    /**
     * Moves each answer's JSON list of external assignees into two tables: one ExternalUser row
     * per distinct user and one ExAssignee2Answer link row per assignment.
     */
    private fun migrateVersion35ExAssignee2Answer(db: SQLiteDatabase, ignoreFields: List<Column>) {

        val columns = mutableListOf<String>()
        columns.add(CommonColumns._ID.name)
        columns.add(CommonColumns.EXTERNAL_ID.name)
        AnswerTable.COLUMNS.forEach { column ->
            columns.add(column.name)
        }

        val cursor = db.query(AnswerTable.TABLE_NAME,
                              AnswerTable.COLUMNS.filter { !ignoreFields.contains(it) }.map { it.name }.toTypedArray(),
                              null,
                              null,
                              null,
                              null,
                              null,
                              null)

        cursor?.let {
            var hasRow = it.moveToFirst()
            // Shared across all cursor rows, so a user assigned to answers A and B is inserted
            // into ExternalUser once, while both link rows are still inserted.
            val alreadyCreatedUserIds = mutableListOf<Long>()
            while (hasRow) {

                val externalAssignees = if (it.jsonOrNull<List<ExternalAssigned>>(AnswerTable.EXTERNAL_ASSIGNEES,
                                                                                  DbOpenHelperMigrateVersion35ExAssignee2AnswerInlinedGenericTypeClosure().type!!) != null) {
                    it.jsonOrNull<List<ExternalAssigned>>(AnswerTable.EXTERNAL_ASSIGNEES,
                                                          DbOpenHelperMigrateVersion35ExAssignee2AnswerInlinedGenericTypeClosure2().type!!)!!
                } else {
                    emptyList()
                }

                val localAnswerId = it.longOrNull(CommonColumns._ID)
                val externalAnswerId = it.longOrNull(CommonColumns.EXTERNAL_ID)

                if (externalAssignees.isNullOrEmpty() == false) {

                    // add assignees

                    externalAssignees.forEach { assignee ->

                        val contentValuesUsers = ContentValues().apply {

                            // The user row stores dates as epoch milliseconds from ISO8601Date, or
                            // null when that gives no value, while the link row below keeps the
                            // raw date string.
                            put(ExternalUserTable.CREATED_DATE.name, ISO8601Date.fromString(assignee.date)?.time)
                            put(CommonColumns.UPDATED_AT.name, ISO8601Date.fromString(assignee.user.updatedAt)?.time)
                            put(CommonColumns.EXTERNAL_ID.name, assignee.user.id)
                            put(ExternalUserTable.EMAIL.name, assignee.user.email)
                            put(ExternalUserTable.FIRST_NAME.name, assignee.user.firstName)
                            put(ExternalUserTable.LAST_NAME.name, assignee.user.lastName)
                            put(ExternalUserTable.CLIENT.name, assignee.user.client)
                            put(ExternalUserTable.COMPANY.name, assignee.user.company)
                        }

                        val contentValuesAssignees = ContentValues().apply {

                            put(ExAssignee2AnswerTable.CREATED_DATE.name, assignee.date)
                            put(ExAssignee2AnswerTable.LOCAL_ANSWER_ID.name, localAnswerId)
                            put(ExAssignee2AnswerTable.ANSWER_ID.name, externalAnswerId)
                            put(ExAssignee2AnswerTable.EXTERNAL_CONTACT.name, assignee.user.id)
                            // Every migrated assignment is marked as responded with 1.
                            put(ExAssignee2AnswerTable.RESPONDED.name, 1)
                        }

                        if (alreadyCreatedUserIds.contains(assignee.user.id) == false) {

                            alreadyCreatedUserIds.add(assignee.user.id)

                            db.insert(ExternalUserTable.TABLE_NAME,
                                      null,
                                      contentValuesUsers)

                        }

                        db.insert(ExAssignee2AnswerTable.TABLE_NAME,
                                  null,
                                  contentValuesAssignees)
                    }
                }

                hasRow = it.moveToNext()
            }

            it.close()
        }

    }

    /**
     * IF EXISTS lets upgrade steps drop a table that may never have been created without raising
     * an error.
     */
    private fun dropTable(db: SQLiteDatabase, tableName: String) {
        db.execSQL("DROP TABLE IF EXISTS $tableName")
    }

    /**
     * The column's declared SQL type, including NOT NULL or DEFAULT, is appended as-is; a NOT NULL
     * column needs a default for SQLite to accept it on a table that has rows.
     */
    private fun addColumn(db: SQLiteDatabase, tableName: String, column: Column) {
        db.execSQL("ALTER TABLE $tableName ADD COLUMN ${column.name} ${column.type}")
    }

    private fun addColumnIfNotExist(db: SQLiteDatabase, tableName: String, column: Column) {

        if (!isColumnExists(db, tableName, column)) {
            addColumn(db, tableName, column)
        }
    }

    private fun isColumnExists(db: SQLiteDatabase, tableName: String, column: Column): Boolean {
        val cursor: Cursor? = db.rawQuery("PRAGMA table_info($tableName)", null)
        cursor?.let {

            while (cursor.moveToNext()) {

                val name = it.getString(it.getColumnIndex("name"))

                if (column.name.equals(name, ignoreCase = true)) {
                    it.close()
                    return true
                }
            }
        }
        cursor?.close()
        return false
    }

    /**
     * Deletes every row of every table through StorIO while keeping the schema, then clears the
     * load flag so the next hasCompletedLoad call returns false.
     */
    fun resetAllTables(db: StorIOSQLite) {

        Tables.ALL_TABLES.forEach {
            val query = DeleteQuery.builder()
                    .table(it.TABLE_NAME)
                    .build()

            db.deleteBlocking(query)
        }

        setHasCompletedLoad(false)
    }

    /**
     * apply() writes asynchronously; the in-memory value that hasCompletedLoad reads changes at
     * once.
     */
    fun setHasCompletedLoad(hasCompletedLoad: Boolean) {
        sharedPrefs.edit().putBoolean(KEY_LOAD_COMPLETED, hasCompletedLoad).apply()
    }

    /**
     * Returns false when the flag was never written.
     */
    fun hasCompletedLoad(): Boolean {
        return sharedPrefs.getBoolean(KEY_LOAD_COMPLETED, false)
    }

    companion object {

        /**
         * SharedPreferences key shared by setHasCompletedLoad and hasCompletedLoad.
         */
        private const val KEY_LOAD_COMPLETED = "LoadingViewModel.hasCompletedLoad"
    }
}
