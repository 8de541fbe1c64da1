/*
 * Gathers the table companion objects into one list, so code that needs each table's TABLE_NAME
 * and COLUMNS can walk them in a single pass rather than naming each table. Each entry is the
 * companion of its table class, not an instance of that class.
 */
package com.elrilix.whitelabel.db

class Tables {
    companion object {
        /**
         * Typed as List<TableCompanion>, so an entry must be a TableCompanion subclass. The list
         * keeps the order written here, and that is the order any caller iterates in.
         */
        val ALL_TABLES: List<TableCompanion> = listOf(
                NewsTable,
                ProjectTable,
                CategoryTable,
                CabinetTable,
                FileTable,
                LessonTable,
                QuestionTable,
                ObservationTable,
                AnswerTable,
                ImageTable,
                FileAttachmentTable,
                SignatureTable,
                SketchTable,
                ProcedureTable,
                ProcessFlowTable,
                NoteTable,
                ToolboxNoteTable,
                ObservationNoteTable,
                InternalUserTable,
                CorrectiveActionTable,
                // forms and reporting
                FormTable,
                ReportTable,
                ReportFieldTable,
                IssueTable,
                EmployeeTable,
                ToolboxTopicTable,
                ToolboxTalkTable,
                SynchronizationTable,
                InAssignee2AnswerTable,
                ExAssignee2AnswerTable,
                ExternalUserTable,
                ReportField2MultiAnswerTable
        )
    }
}
