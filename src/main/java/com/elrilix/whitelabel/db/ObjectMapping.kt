/*
 * Holds a StorIO SQLite type mapping for each stored model type. Each mapping pairs a table
 * companion with two closures: one writes the model into ContentValues, and the other rebuilds the
 * model from a Cursor row and its row id. The Cursor helpers at the top read the columns that
 * tables share, and row readers such as the ToolboxTopic one use them to fill the common model
 * fields. ObjectMappingSet then binds each table companion to its model class and mapping. Its ALL
 * list is built lazily from Tables.ALL_TABLES on first use, and the two mappingFor overloads
 * search that list by table or by class.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.booleanSafe
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ClientAppQuestion
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.CustomContact
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.Procedure
import com.elrilix.whitelabel.model.ProcessFlow
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping

/**
 * Reads the external id as a nullable Long. The ToolboxTopic reader asserts it with !!, so a null
 * result there throws NullPointerException and the row cannot be loaded.
 */
internal fun Cursor.externalId() = longOrNull(CommonColumns.EXTERNAL_ID)
/**
 * Wraps the value in ISO8601Date only when longOrNull returns one, so a null read stays null
 * instead of producing a date. The column is read as a Long, not as text.
 */
internal fun Cursor.updatedAt() = longOrNull(CommonColumns.UPDATED_AT)?.let(::ISO8601Date)
/**
 * Returns the DIRTY_AT value itself rather than a Boolean, so callers get the stored Long or null
 * and must test it themselves.
 */
internal fun Cursor.dirty() = longOrNull(CommonColumns.DIRTY_AT)
/**
 * ACTIVE is read through booleanSafe, while DELETED on the next line goes through boolean_. The
 * two columns use different extension helpers, so keep each pairing when copying this pattern to
 * new columns.
 */
internal fun Cursor.active() = booleanSafe(CommonColumns.ACTIVE)
internal fun Cursor.deleted() = boolean_(CommonColumns.DELETED)

/**
 * Only a namespace: the companion below carries every mapping, and ObjectMappingSet is nested
 * here.
 */
class ObjectMapping {
    // All of these vals are built together the first time the companion is touched.
    // ObjectMappingSet.ALL reads them, so loading ALL also initialises this whole companion. Each
    // mapping has the same shape: the table companion, then the ContentValues writer (the Closure
    // name), then the Cursor reader (Closure2). The reader receives the table, the cursor and the
    // row id.
    companion object {
        /**
         * The constant is NEWS, but it maps the SafetyTopic model to NewsTable. Trace it by
         * NewsTable or SafetyTopic, since the three names differ.
         */
        val NEWS: PutReferenceSQLiteTypeMapping<SafetyTopic, NewsTable.Companion> = PutReferenceSQLiteTypeMapping<SafetyTopic, NewsTable.Companion>(
            NewsTable,
            ObjectMappingCompanionNEWSClosure,
            ObjectMappingCompanionNEWSClosure2
        )
        val PROJECT: PutReferenceSQLiteTypeMapping<Project, ProjectTable.Companion> = PutReferenceSQLiteTypeMapping<Project, ProjectTable.Companion>(
            ProjectTable,
            ObjectMappingCompanionPROJECTClosure,
            ObjectMappingCompanionPROJECTClosure2
        )
        val CATEGORY: PutReferenceSQLiteTypeMapping<Category, CategoryTable.Companion> = PutReferenceSQLiteTypeMapping<Category, CategoryTable.Companion>(
            CategoryTable,
            ObjectMappingCompanionCATEGORYClosure,
            ObjectMappingCompanionCATEGORYClosure2
        )
        val CABINET: PutReferenceSQLiteTypeMapping<Cabinet, CabinetTable.Companion> = PutReferenceSQLiteTypeMapping<Cabinet, CabinetTable.Companion>(
            CabinetTable,
            ObjectMappingCompanionCABINETClosure,
            ObjectMappingCompanionCABINETClosure2
        )
        /**
         * FILE maps CabinetFile to FileTable. It is separate from FILE_ATTACHMENT further down,
         * which has its own model and table.
         */
        val FILE: PutReferenceSQLiteTypeMapping<CabinetFile, FileTable.Companion> = PutReferenceSQLiteTypeMapping<CabinetFile, FileTable.Companion>(
            FileTable,
            ObjectMappingCompanionFILEClosure,
            ObjectMappingCompanionFILEClosure2
        )
        val LESSON: PutReferenceSQLiteTypeMapping<Lesson, LessonTable.Companion> = PutReferenceSQLiteTypeMapping<Lesson, LessonTable.Companion>(
            LessonTable,
            ObjectMappingCompanionLESSONClosure,
            ObjectMappingCompanionLESSONClosure2
        )
        val QUESTION: PutReferenceSQLiteTypeMapping<Question, QuestionTable.Companion> = PutReferenceSQLiteTypeMapping<Question, QuestionTable.Companion>(
            QuestionTable,
            ObjectMappingCompanionQUESTIONClosure,
            ObjectMappingCompanionQUESTIONClosure2
        )
        /**
         * ClientAppQuestion shares QuestionTable with QUESTION, and it is the only mapping here
         * built with a third closure. It is left out of ObjectMappingSet.ALL and listed only in
         * ALL_PROXY. As a result, mappingFor on QuestionTable yields the QUESTION set, and
         * mappingFor(ClientAppQuestion::class.java) throws NoSuchElementException.
         */
        val CLIENT_APP_QUESTION: PutReferenceSQLiteTypeMapping<ClientAppQuestion, QuestionTable.Companion> = PutReferenceSQLiteTypeMapping<ClientAppQuestion, QuestionTable.Companion>(
            QuestionTable,
            ObjectMappingCompanionCLIENTAPPQUESTIONClosure,
            ObjectMappingCompanionCLIENTAPPQUESTIONClosure2,
            ObjectMappingCompanionCLIENTAPPQUESTIONClosure3
        )
        val OBSERVATION: PutReferenceSQLiteTypeMapping<Observation, ObservationTable.Companion> = PutReferenceSQLiteTypeMapping<Observation, ObservationTable.Companion>(
            ObservationTable,
            ObjectMappingCompanionOBSERVATIONClosure,
            ObjectMappingCompanionOBSERVATIONClosure2
        )
        val ANSWER: PutReferenceSQLiteTypeMapping<Answer, AnswerTable.Companion> = PutReferenceSQLiteTypeMapping<Answer, AnswerTable.Companion>(
            AnswerTable,
            ObjectMappingCompanionANSWERClosure,
            ObjectMappingCompanionANSWERClosure2
        )
        /**
         * FileAttachment gets its own FileAttachmentTable rather than reusing FileTable, so
         * attachments and cabinet files are written through different closures.
         */
        val FILE_ATTACHMENT: PutReferenceSQLiteTypeMapping<FileAttachment, FileAttachmentTable.Companion> =
            PutReferenceSQLiteTypeMapping<FileAttachment, FileAttachmentTable.Companion>(
                FileAttachmentTable,
                ObjectMappingCompanionFILEATTACHMENTClosure,
                ObjectMappingCompanionFILEATTACHMENTClosure2
            )
        val IMAGE: PutReferenceSQLiteTypeMapping<Image, ImageTable.Companion> = PutReferenceSQLiteTypeMapping<Image, ImageTable.Companion>(
            ImageTable,
            ObjectMappingCompanionIMAGEClosure,
            ObjectMappingCompanionIMAGEClosure2
        )
        val SIGNATURE: PutReferenceSQLiteTypeMapping<Signature, SignatureTable.Companion> = PutReferenceSQLiteTypeMapping<Signature, SignatureTable.Companion>(
            SignatureTable,
            ObjectMappingCompanionSIGNATUREClosure,
            ObjectMappingCompanionSIGNATUREClosure2
        )
        val SKETCH: PutReferenceSQLiteTypeMapping<Sketch, SketchTable.Companion> = PutReferenceSQLiteTypeMapping<Sketch, SketchTable.Companion>(
            SketchTable,
            ObjectMappingCompanionSKETCHClosure,
            ObjectMappingCompanionSKETCHClosure2
        )
        val PROCEDURE: PutReferenceSQLiteTypeMapping<Procedure, ProcedureTable.Companion> = PutReferenceSQLiteTypeMapping<Procedure, ProcedureTable.Companion>(
            ProcedureTable,
            ObjectMappingCompanionPROCEDUREClosure,
            ObjectMappingCompanionPROCEDUREClosure2
        )
        val PROCESS_FLOW: PutReferenceSQLiteTypeMapping<ProcessFlow, ProcessFlowTable.Companion> =
            PutReferenceSQLiteTypeMapping<ProcessFlow, ProcessFlowTable.Companion>(
                ProcessFlowTable,
                ObjectMappingCompanionPROCESSFLOWClosure,
                ObjectMappingCompanionPROCESSFLOWClosure2
            )
        /**
         * NOTE, TOOLBOX_NOTE and OBSERVATION_NOTE each point at a separate table, so a note model
         * saved through one of them is never read back through another.
         */
        val NOTE: PutReferenceSQLiteTypeMapping<Note, NoteTable.Companion> = PutReferenceSQLiteTypeMapping<Note, NoteTable.Companion>(
            NoteTable,
            ObjectMappingCompanionNOTEClosure,
            ObjectMappingCompanionNOTEClosure2
        )
        val TOOLBOX_NOTE: PutReferenceSQLiteTypeMapping<ToolboxNote, ToolboxNoteTable.Companion> = PutReferenceSQLiteTypeMapping<ToolboxNote, ToolboxNoteTable.Companion>(
            ToolboxNoteTable,
            ObjectMappingCompanionTOOLBOXNOTEClosure,
            ObjectMappingCompanionTOOLBOXNOTEClosure2
        )
        /**
         * ObservationNote is stored in ObservationNoteTable, whose table name is ObservationNotes.
         * It does not share NoteTable with Note.
         */
        val OBSERVATION_NOTE: PutReferenceSQLiteTypeMapping<ObservationNote, ObservationNoteTable.Companion> =
            PutReferenceSQLiteTypeMapping<ObservationNote, ObservationNoteTable.Companion>(
                ObservationNoteTable,
                ObjectMappingCompanionOBSERVATIONNOTEClosure,
                ObjectMappingCompanionOBSERVATIONNOTEClosure2
            )

        /**
         * InternalUser here and ExternalUser under EXTERNAL_CONTACT use separate tables and
         * closure pairs.
         */
        val INTERNAL_USER: PutReferenceSQLiteTypeMapping<InternalUser, InternalUserTable.Companion> =
            PutReferenceSQLiteTypeMapping<InternalUser, InternalUserTable.Companion>(
                InternalUserTable,
                ObjectMappingCompanionINTERNALUSERClosure,
                ObjectMappingCompanionINTERNALUSERClosure2
            )

        val CORRECTIVE_ACTION: PutReferenceSQLiteTypeMapping<CorrectiveAction, CorrectiveActionTable.Companion> =
            PutReferenceSQLiteTypeMapping<CorrectiveAction, CorrectiveActionTable.Companion>(
                CorrectiveActionTable,
                ObjectMappingCompanionCORRECTIVEACTIONClosure,
                ObjectMappingCompanionCORRECTIVEACTIONClosure2
            )

        val FORM: PutReferenceSQLiteTypeMapping<Form, FormTable.Companion> =
            PutReferenceSQLiteTypeMapping<Form, FormTable.Companion>(
                FormTable,
                ObjectMappingCompanionFORMClosure,
                ObjectMappingCompanionFORMClosure2
            )

        val REPORT: PutReferenceSQLiteTypeMapping<Report, ReportTable.Companion> =
            PutReferenceSQLiteTypeMapping<Report, ReportTable.Companion>(
                ReportTable,
                ObjectMappingCompanionREPORTClosure,
                ObjectMappingCompanionREPORTClosure2
            )

        /**
         * REPORT_FIELD covers ReportField rows. Multi-answer values are kept apart in
         * ReportField2MultiAnswerTable through REPORT_FIELD_MULTI_ANSWER below.
         */
        val REPORT_FIELD: PutReferenceSQLiteTypeMapping<ReportField, ReportFieldTable.Companion> =
            PutReferenceSQLiteTypeMapping<ReportField, ReportFieldTable.Companion>(
                ReportFieldTable,
                ObjectMappingCompanionREPORTFIELDClosure,
                ObjectMappingCompanionREPORTFIELDClosure2
            )

        val ISSUE: PutReferenceSQLiteTypeMapping<Issue, IssueTable.Companion> =
            PutReferenceSQLiteTypeMapping<Issue, IssueTable.Companion>(
                IssueTable,
                ObjectMappingCompanionISSUEClosure,
                ObjectMappingCompanionISSUEClosure2
            )

        val EMPLOYEE: PutReferenceSQLiteTypeMapping<Employee, EmployeeTable.Companion> =
            PutReferenceSQLiteTypeMapping<Employee, EmployeeTable.Companion>(
                EmployeeTable,
                ObjectMappingCompanionEMPLOYEEClosure,
                ObjectMappingCompanionEMPLOYEEClosure2
            )

        val CUSTOM_CONTACT: PutReferenceSQLiteTypeMapping<CustomContact, CustomContactTable.Companion> =
            PutReferenceSQLiteTypeMapping<CustomContact, CustomContactTable.Companion>(
                CustomContactTable,
                ObjectMappingCompanionCUSTOMCONTACTClosure,
                ObjectMappingCompanionCUSTOMCONTACTClosure2
            )

        val TOOLBOX_TOPIC: PutReferenceSQLiteTypeMapping<ToolboxTopic, ToolboxTopicTable.Companion> =
            PutReferenceSQLiteTypeMapping<ToolboxTopic, ToolboxTopicTable.Companion>(
                ToolboxTopicTable,
                ObjectMappingCompanionTOOLBOXTOPICClosure,
                ObjectMappingCompanionTOOLBOXTOPICClosure2
            )
        val TOOLBOX_TALK: PutReferenceSQLiteTypeMapping<ToolboxTalk, ToolboxTalkTable.Companion> =
            PutReferenceSQLiteTypeMapping<ToolboxTalk, ToolboxTalkTable.Companion>(
                ToolboxTalkTable,
                ObjectMappingCompanionTOOLBOXTALKClosure,
                ObjectMappingCompanionTOOLBOXTALKClosure2
            )
        /**
         * Synchronization comes from the synchelper model package, yet it is mapped exactly like
         * the app's own models.
         */
        val SYNCHRONIZATION: PutReferenceSQLiteTypeMapping<Synchronization, SynchronizationTable.Companion> =
            PutReferenceSQLiteTypeMapping<Synchronization, SynchronizationTable.Companion>(
                SynchronizationTable,
                ObjectMappingCompanionSYNCHRONIZATIONClosure,
                ObjectMappingCompanionSYNCHRONIZATIONClosure2
            )
        /**
         * IN_ASSIGNEE_ANSWER and EX_ASSIGNEE_ANSWER keep InAssignee2Answer and ExAssignee2Answer
         * in two separate tables, each with its own pair of closures.
         */
        val IN_ASSIGNEE_ANSWER: PutReferenceSQLiteTypeMapping<InAssignee2Answer, InAssignee2AnswerTable.Companion> =
            PutReferenceSQLiteTypeMapping<InAssignee2Answer, InAssignee2AnswerTable.Companion>(
                InAssignee2AnswerTable,
                ObjectMappingCompanionINASSIGNEEANSWERClosure,
                ObjectMappingCompanionINASSIGNEEANSWERClosure2
            )
        /**
         * The constant is named EXTERNAL_CONTACT, but it maps the ExternalUser model to
         * ExternalUserTable. ALL refers to it by this name.
         */
        val EXTERNAL_CONTACT: PutReferenceSQLiteTypeMapping<ExternalUser, ExternalUserTable.Companion> =
            PutReferenceSQLiteTypeMapping<ExternalUser, ExternalUserTable.Companion>(
                ExternalUserTable,
                ObjectMappingCompanionEXTERNALCONTACTClosure,
                ObjectMappingCompanionEXTERNALCONTACTClosure2
            )
        val EX_ASSIGNEE_ANSWER: PutReferenceSQLiteTypeMapping<ExAssignee2Answer, ExAssignee2AnswerTable.Companion> =
            PutReferenceSQLiteTypeMapping<ExAssignee2Answer, ExAssignee2AnswerTable.Companion>(
                ExAssignee2AnswerTable,
                ObjectMappingCompanionEXASSIGNEEANSWERClosure,
                ObjectMappingCompanionEXASSIGNEEANSWERClosure2
            )
        val REPORT_FIELD_MULTI_ANSWER: PutReferenceSQLiteTypeMapping<ReportField2MultiAnswer, ReportField2MultiAnswerTable.Companion> =
            PutReferenceSQLiteTypeMapping<ReportField2MultiAnswer, ReportField2MultiAnswerTable.Companion>(
                ReportField2MultiAnswerTable,
                ObjectMappingCompanionREPORTFIELDMULTIANSWERClosure,
                ObjectMappingCompanionREPORTFIELDMULTIANSWERClosure2
            )
    }

    // Binds a table companion to its model class and mapping, so either one can be used to reach
    // the other. T must be a DbModel, and cls and mapping must agree on T at each construction
    // site. As a data class, two sets are equal when their table, class and mapping are all equal.
    data class ObjectMappingSet<T: DbModel>(
        val table: TableCompanion,
        val cls: Class<T>,
        val mapping: SQLiteTypeMapping<T>
    ) {
        companion object {
            /**
             * Built on first access by the ALL closure and then kept. The default by lazy mode is
             * synchronized, so concurrent first reads still build the list only once. If the
             * initializer throws, lazy stores nothing, and the next read runs it again.
             */
            val ALL: List<ObjectMappingSet<*>> by lazy(ObjectMappingObjectMappingSetCompanionALLClosure2)

            /**
             * Holds classes whose mapping has no table-keyed entry in ALL; at present that is only
             * ClientAppQuestion. Neither mappingFor overload searches this list.
             */
            val ALL_PROXY: List<Pair<Class<*>, SQLiteTypeMapping<*>>> by lazy(ObjectMappingObjectMappingSetCompanionALLPROXYClosure2)

            /**
             * The first call triggers the build of ALL, and with it the whole ObjectMapping
             * companion.
             */
            fun mappingFor(table: TableCompanion): ObjectMappingSet<*> {
                // Searches linearly in ALL_TABLES order, comparing with equals, and returns the
                // first match. A table listed twice keeps its first set, and a table missing from
                // ALL_TABLES makes first throw NoSuchElementException.
                return ALL.first { it.table == table }
            }

            fun mappingFor(cls: Class<*>): ObjectMappingSet<*> {
                // Matches only the exact Class object, so a subclass, or ClientAppQuestion (held
                // only in ALL_PROXY), is not found and first throws NoSuchElementException. The
                // result is typed ObjectMappingSet<*>, so a caller must cast it to use the mapping
                // with a concrete model type.
                return ALL.first { it.cls == cls }
            }
        }
    }
}
