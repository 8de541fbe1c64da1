/*
 * Declares the analytics contract. It has one method per tracked user action, grouped by feature
 * area, plus methods for setup, enabling and opt-in consent.
 */
package com.elrilix.whitelabel.analytics

import com.elrilix.whitelabel.App

/**
 * Every event method returns Unit, so a caller cannot tell whether an event was recorded.
 */
interface Analytics {
    fun eventTapLogout()
    fun eventTapHome()
    fun eventTapSendEmail()
    fun eventTapFAQ()
    fun eventTapSyncManager()

    fun eventSelectSupport()

    fun eventSelectProjects()

    fun eventSelectOpenIssues()

    fun eventSelectGoals()

    fun eventSelectLessonLearned()

    fun eventSelectBatchReports()

    /**
     * Procedures and process flow taps carry the project identifier as a String, unlike the
     * parameterless navigation taps above.
     */
    fun eventTapProcedures(projectId:String)

    fun eventTapProcessFlow(projectId:String)

    fun eventTapQRCodeScanner()

    fun eventTapCall()


    fun eventTapMyOpenIssues()

    fun eventTapAssignedIssues()

    fun eventTapOpenIssuesItem()

    fun eventTapEmailBatchReport()

    fun eventTapBatchReportButton()

    fun eventTapCreateNewLesson()

    fun eventTapFinishedNewLesson()

    fun eventTapLessonAddPhoto()

    fun eventTapLessonAddDescription()

    fun eventTapLessonRemovePhoto()

    //Observation
    fun eventTapObservations(projectId: String)
    fun eventTapNewObservations(projectId: String)
    fun eventTapEditObservations(projectId: String)
    /**
     * Both search events take only the category identifier; there is no parameter for the query
     * text.
     */
    fun eventUsedObservationCategorySearch(categoryId:String)
    fun eventUsedObservationSearch(categoryId:String)

    //Observation question
    fun eventTapObservationQuestionYes(categoryId:String)
    fun eventTapObservationQuestionIssueResolved(categoryId:String)
    fun eventTapObservationQuestionFollowUpRequired(categoryId:String)
    fun eventTapObservationQuestionSearch(categoryId:String)
    fun eventTapObservationCopyQuestionIcon(categoryId:String)
    fun eventTapObservationCopyQuestionButton(categoryId:String)
    fun eventTapObservationAddNote(categoryId:String)
    fun eventTapObservationRemoveNote(categoryId:String)
    fun eventTapObservationAddSignature(categoryId:String)
    fun eventTapObservationRemoveSignature(categoryId:String)
    fun eventTapObservationAddPhoto(categoryId:String)
    fun eventTapObservationRemovePhoto(categoryId:String)
    fun eventTapObservationAddCorrectiveAction(categoryId:String)
    fun eventTapObservationRemoveCorrectiveAction(categoryId:String)
    //Observation Corrective Action
    fun eventTapObservationAssignInternalEmployee(categoryId:String)
    /**
     * Internal and external assignment are separate events with the same category parameter.
     */
    fun eventTapObservationAssignExternalEmployee(categoryId:String)
    fun eventTapObservationAddGeneralNote(categoryId:String)
    //Observation Action Items
    fun eventTapObservationQuestionSendDetailsByEmail(categoryId:String)
    fun eventTapObservationsSendEmail(categoryId:String)
    fun eventTapObservationsFinished(categoryId:String)

    //Toolbox Talks
    fun eventTapToolboxTalks(projectId: String)
    /**
     * Opening, creating and editing toolbox talks are keyed by project, while the detail events
     * that follow take toolboxTopicId.
     */
    fun eventTapNewToolboxTalks(projectId: String)
    fun eventTapEditToolboxTalks(projectId: String)
    fun eventTapToolboxTalksDiscussionItems(toolboxTopicId: String)
    fun eventTapToolboxTalksLessonsLearned(toolboxTopicId: String)
    fun eventTapToolboxTalksSendEmail(toolboxTopicId: String)
    fun eventTapToolboxTalksFinished(toolboxTopicId: String)
    fun eventTapToolboxTalksSummary(toolboxTopicId: String)
    fun eventTapToolboxTalksWhyIsThisImportant(toolboxTopicId: String)
    fun eventTapToolboxTalksThingsToConsider(toolboxTopicId: String)
    //Toolbox Attendees
    fun eventTapToolboxTalksAddNote(toolboxTopicId: String)
    fun eventTapToolboxTalksRemoveNote(toolboxTopicId: String)
    /**
     * Attendee events take the topic identifier, not an attendee identifier.
     */
    fun eventTapToolboxTalksAddSignature(toolboxTopicId: String)
    fun eventTapToolboxTalksRemoveSignature(toolboxTopicId: String)
    fun eventTapToolboxTalksAddPhoto(toolboxTopicId: String)
    fun eventTapToolboxTalksRemovePhoto(toolboxTopicId: String)
    //Procedure
    fun eventTapProcedureItemSelected()
    //ProcessFlow
    fun eventTapProcessFlowItemSelected()

    //FileCabinet
    fun eventTapFileCabinetFolderSelected()

    /**
     * Folder and file selections take no parameter, whereas opening the file cabinet takes a
     * projectId.
     */
    fun eventTapFileCabinetFileSelected()

    fun eventTapFileCabinet(projectId: String)

    //Mobile Form
    fun eventTapMobileForms(projectId: String)
    /**
     * Listing, creating and editing mobile forms take projectId; the per-form actions below take
     * formId.
     */
    fun eventTapNewMobileForms(projectId: String)
    fun eventTapEditMobileForms(projectId: String)
    fun eventTapMobileFormAddPhoto(formId: String)
    fun eventTapMobileFormRemovePhoto(formId: String)
    fun eventTapMobileFormAddFiles(formId: String)
    fun eventTapMobileFormRemoveFiles(formId: String)
    fun eventTapMobileFormAddSignature(formId: String)
    fun eventTapMobileFormRemoveSignature(formId: String)
    fun eventTapMobileFormAddSketch(formId: String)
    fun eventTapMobileFormRemoveSketch(formId: String)
    fun eventTapMobileFormAddLocation(formId: String)
    fun eventTapMobileFormRemoveLocation(formId: String)
    fun eventTapMobileFormSendEmail(formId: String)
    fun eventTapMobileFormFinished(formId: String)
    /**
     * Copy is the only method here with two parameters, taking both the form and the report
     * identifier.
     */
    fun eventTapMobileFormCopy(formId: String, reportId: String)

    /**
     * Setup takes the App instance itself, unlike turnOnAnalytics, which takes only an id string.
     */
    fun initAnalytics(app: App)
    fun isAnalyticsEnabled(): Boolean
    /**
     * Pairs with setOptInAnalyticsTrackingAsked. That setter takes no argument, so the contract
     * can only mark the question as asked and offers no way to clear it.
     */
    fun isOptInAnalyticsTrackingAsked(): Boolean
    fun turnOnAnalytics(app_id: String)
    fun setOptInAnalyticsTrackingAsked()

}
