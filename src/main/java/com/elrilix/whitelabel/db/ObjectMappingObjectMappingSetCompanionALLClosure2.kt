/*
 * Builds the registry behind ObjectMappingSet.ALL by walking Tables.ALL_TABLES and pairing each
 * table companion with its model class and its mapping from the ObjectMapping companion. The list
 * keeps ALL_TABLES order, and that is the order in which both mappingFor lookups search it. The
 * first branch taken reads an ObjectMapping companion val, which initialises every mapping at
 * once. A table with no branch aborts the whole build with a RuntimeException. A new table
 * therefore needs both a mapping in ObjectMapping and a branch here.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.CustomContact
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Form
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

/**
 * Typed as a Function0 so that it can be handed straight to by lazy for ALL. It returns a mutable
 * ArrayList, but ALL exposes it only as a read-only List.
 */
internal val ObjectMappingObjectMappingSetCompanionALLClosure2: Function0<ArrayList<ObjectMapping.ObjectMappingSet<*>>> = {
    val list = ArrayList<ObjectMapping.ObjectMappingSet<*>>()
    Tables.ALL_TABLES.forEach { table ->
        list += when (table) {
            // Example: when NewsTable.Companion comes up, this branch pairs it with
            // SafetyTopic::class.java and ObjectMapping.NEWS. After that, mappingFor(NewsTable)
            // and mappingFor(SafetyTopic::class.java) both return this same set.
            NewsTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                SafetyTopic::class.java,
                ObjectMapping.NEWS
            )
            ProjectTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Project::class.java,
                ObjectMapping.PROJECT
            )
            CategoryTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Category::class.java,
                ObjectMapping.CATEGORY
            )
            CabinetTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Cabinet::class.java,
                ObjectMapping.CABINET
            )
            // FileTable pairs with CabinetFile, so a lookup by class must use
            // CabinetFile::class.java.
            FileTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                CabinetFile::class.java,
                ObjectMapping.FILE
            )
            LessonTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Lesson::class.java,
                ObjectMapping.LESSON
            )
            // QuestionTable maps to Question only. The ClientAppQuestion mapping on the same table
            // never enters this list, because it is supplied through ALL_PROXY.
            QuestionTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Question::class.java,
                ObjectMapping.QUESTION
            )
            ObservationTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Observation::class.java,
                ObjectMapping.OBSERVATION
            )
            AnswerTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Answer::class.java,
                ObjectMapping.ANSWER
            )
            ImageTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Image::class.java,
                ObjectMapping.IMAGE
            )
            FileAttachmentTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                FileAttachment::class.java,
                ObjectMapping.FILE_ATTACHMENT
            )
            SignatureTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Signature::class.java,
                ObjectMapping.SIGNATURE
            )
            SketchTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Sketch::class.java,
                ObjectMapping.SKETCH
            )
            ProcedureTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Procedure::class.java,
                ObjectMapping.PROCEDURE
            )
            ProcessFlowTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ProcessFlow::class.java,
                ObjectMapping.PROCESS_FLOW
            )
            // Note, ToolboxNote and ObservationNote each get their own branch and table, so each
            // of the three classes resolves to its own set.
            NoteTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Note::class.java,
                ObjectMapping.NOTE
            )
            ToolboxNoteTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ToolboxNote::class.java,
                ObjectMapping.TOOLBOX_NOTE
            )
            InternalUserTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                InternalUser::class.java,
                ObjectMapping.INTERNAL_USER
            )
            CorrectiveActionTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                CorrectiveAction::class.java,
                ObjectMapping.CORRECTIVE_ACTION
            )
            FormTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Form::class.java,
                ObjectMapping.FORM
            )
            ReportTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Report::class.java,
                ObjectMapping.REPORT
            )
            ReportFieldTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ReportField::class.java,
                ObjectMapping.REPORT_FIELD
            )
            IssueTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Issue::class.java,
                ObjectMapping.ISSUE
            )
            EmployeeTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Employee::class.java,
                ObjectMapping.EMPLOYEE
            )
            CustomContactTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                CustomContact::class.java,
                ObjectMapping.CUSTOM_CONTACT
            )
            ToolboxTopicTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ToolboxTopic::class.java,
                ObjectMapping.TOOLBOX_TOPIC
            )
            ToolboxTalkTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ToolboxTalk::class.java,
                ObjectMapping.TOOLBOX_TALK
            )
            // Synchronization comes from the synchelper model package but is registered here like
            // the other models.
            SynchronizationTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                Synchronization::class.java,
                ObjectMapping.SYNCHRONIZATION
            )
            InAssignee2AnswerTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                InAssignee2Answer::class.java,
                ObjectMapping.IN_ASSIGNEE_ANSWER
            )
            // ExternalUserTable pairs with the mapping stored under the name EXTERNAL_CONTACT, not
            // under a name matching the table.
            ExternalUserTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ExternalUser::class.java,
                ObjectMapping.EXTERNAL_CONTACT
            )
            ExAssignee2AnswerTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ExAssignee2Answer::class.java,
                ObjectMapping.EX_ASSIGNEE_ANSWER
            )
            ReportField2MultiAnswerTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ReportField2MultiAnswer::class.java,
                ObjectMapping.REPORT_FIELD_MULTI_ANSWER
            )
            // The position of a branch in this when does not affect list order, which comes from
            // ALL_TABLES alone.
            ObservationNoteTable.Companion -> ObjectMapping.ObjectMappingSet(
                table,
                ObservationNote::class.java,
                ObjectMapping.OBSERVATION_NOTE
            )

            else -> {
                // Thrown on the first read of ALL. Because lazy keeps no value after a failure,
                // each later read runs this closure again and throws again until ALL_TABLES and
                // this when agree.
                throw RuntimeException("Unsupported table $table")
            }
        }
    }
    list
}
