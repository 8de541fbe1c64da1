/*
 * Records user actions as log lines, gated on an opt-in flag kept in SharedPreferences.
 * turnOnAnalytics stores the enabled flag together with an app id. Every event method then goes
 * through one private helper, which drops the event while the flag is off and otherwise logs the
 * stored id, the event name and any key/value details. The opt-in-asked flag is read and written
 * apart from the enabled flag. No method of this class sets either flag back to false.
 */
package com.elrilix.whitelabel.analytics

import android.content.SharedPreferences
import android.util.Log
import com.elrilix.whitelabel.App

/**
 * Analytics without a reachable analytics service: the user's opt-in choice is kept in the
 * SharedPreferences and, once the user opted in, each event is written to the log.
 */
class AnalyticsImpl(private val sharedPreferences: SharedPreferences) : Analytics {

    /**
     * These keys are shared by all reads and writes below. Renaming one makes earlier stored
     * choices unreadable, so that flag would read as false again.
     */
    companion object {
        private const val TAG = "Analytics"
        private const val KEY_OPT_IN_ASKED = "Analytics.optInTrackingAsked"
        private const val KEY_ENABLED = "Analytics.enabled"
        private const val KEY_APP_ID = "Analytics.appId"
    }

    /**
     * The single path for every event. It reads the enabled flag on each call, so turning
     * analytics on takes effect from the very next event.
     */
    private fun event(name: String, vararg params: Pair<String, String>) {
        // Disabled is the default: with no stored flag, getBoolean yields false and the event is
        // dropped before any string is built.
        if (!isAnalyticsEnabled()) return
        // Within this class only turnOnAnalytics writes the enabled flag, and it stores the id in
        // the same edit. The id read here is therefore the one saved with the flag.
        val appId = sharedPreferences.getString(KEY_APP_ID, "")
        // The leading space sits in the prefix, so an event without details gets no trailing
        // space. For example, formId=7 and reportId=9 give " {formId=7, reportId=9}", while no
        // params give nothing at all.
        val details = if (params.isEmpty()) "" else params.joinToString(", ", " {", "}") { "${it.first}=${it.second}" }
        // Logged at info level, e.g. "[id] TapMobileFormCopy {formId=7, reportId=9}".
        Log.i(TAG, "[$appId] $name$details")
    }

    /**
     * Each override below only fixes the event name, which is the method name without its event
     * prefix. Where the method takes ids, each one is attached under its parameter's name.
     */
    override fun eventTapLogout() = event("TapLogout")
    override fun eventTapHome() = event("TapHome")
    override fun eventTapSendEmail() = event("TapSendEmail")
    override fun eventTapFAQ() = event("TapFAQ")
    override fun eventTapSyncManager() = event("TapSyncManager")
    override fun eventSelectSupport() = event("SelectSupport")
    override fun eventSelectProjects() = event("SelectProjects")
    override fun eventSelectOpenIssues() = event("SelectOpenIssues")
    override fun eventSelectGoals() = event("SelectGoals")
    override fun eventSelectLessonLearned() = event("SelectLessonLearned")
    override fun eventSelectBatchReports() = event("SelectBatchReports")
    /**
     * The id is logged exactly as passed in; it is not checked or trimmed.
     */
    override fun eventTapProcedures(projectId: String) = event("TapProcedures", "projectId" to projectId)
    override fun eventTapProcessFlow(projectId: String) = event("TapProcessFlow", "projectId" to projectId)
    override fun eventTapQRCodeScanner() = event("TapQRCodeScanner")
    override fun eventTapCall() = event("TapCall")
    override fun eventTapMyOpenIssues() = event("TapMyOpenIssues")
    override fun eventTapAssignedIssues() = event("TapAssignedIssues")
    override fun eventTapOpenIssuesItem() = event("TapOpenIssuesItem")
    override fun eventTapEmailBatchReport() = event("TapEmailBatchReport")
    override fun eventTapBatchReportButton() = event("TapBatchReportButton")
    override fun eventTapCreateNewLesson() = event("TapCreateNewLesson")
    override fun eventTapFinishedNewLesson() = event("TapFinishedNewLesson")
    override fun eventTapLessonAddPhoto() = event("TapLessonAddPhoto")
    override fun eventTapLessonAddDescription() = event("TapLessonAddDescription")
    override fun eventTapLessonRemovePhoto() = event("TapLessonRemovePhoto")
    //Observation
    override fun eventTapObservations(projectId: String) = event("TapObservations", "projectId" to projectId)
    override fun eventTapNewObservations(projectId: String) = event("TapNewObservations", "projectId" to projectId)
    override fun eventTapEditObservations(projectId: String) = event("TapEditObservations", "projectId" to projectId)
    /**
     * Both search events log the category id, not the text searched for.
     */
    override fun eventUsedObservationCategorySearch(categoryId: String) = event("UsedObservationCategorySearch", "categoryId" to categoryId)
    override fun eventUsedObservationSearch(categoryId: String) = event("UsedObservationSearch", "categoryId" to categoryId)
    //Observation question
    override fun eventTapObservationQuestionYes(categoryId: String) = event("TapObservationQuestionYes", "categoryId" to categoryId)
    override fun eventTapObservationQuestionIssueResolved(categoryId: String) = event("TapObservationQuestionIssueResolved", "categoryId" to categoryId)
    override fun eventTapObservationQuestionFollowUpRequired(categoryId: String) = event("TapObservationQuestionFollowUpRequired", "categoryId" to categoryId)
    override fun eventTapObservationQuestionSearch(categoryId: String) = event("TapObservationQuestionSearch", "categoryId" to categoryId)
    override fun eventTapObservationCopyQuestionIcon(categoryId: String) = event("TapObservationCopyQuestionIcon", "categoryId" to categoryId)
    override fun eventTapObservationCopyQuestionButton(categoryId: String) = event("TapObservationCopyQuestionButton", "categoryId" to categoryId)
    override fun eventTapObservationAddNote(categoryId: String) = event("TapObservationAddNote", "categoryId" to categoryId)
    override fun eventTapObservationRemoveNote(categoryId: String) = event("TapObservationRemoveNote", "categoryId" to categoryId)
    override fun eventTapObservationAddSignature(categoryId: String) = event("TapObservationAddSignature", "categoryId" to categoryId)
    override fun eventTapObservationRemoveSignature(categoryId: String) = event("TapObservationRemoveSignature", "categoryId" to categoryId)
    override fun eventTapObservationAddPhoto(categoryId: String) = event("TapObservationAddPhoto", "categoryId" to categoryId)
    override fun eventTapObservationRemovePhoto(categoryId: String) = event("TapObservationRemovePhoto", "categoryId" to categoryId)
    override fun eventTapObservationAddCorrectiveAction(categoryId: String) = event("TapObservationAddCorrectiveAction", "categoryId" to categoryId)
    override fun eventTapObservationRemoveCorrectiveAction(categoryId: String) = event("TapObservationRemoveCorrectiveAction", "categoryId" to categoryId)
    //Observation Corrective Action
    override fun eventTapObservationAssignInternalEmployee(categoryId: String) = event("TapObservationAssignInternalEmployee", "categoryId" to categoryId)
    override fun eventTapObservationAssignExternalEmployee(categoryId: String) = event("TapObservationAssignExternalEmployee", "categoryId" to categoryId)
    override fun eventTapObservationAddGeneralNote(categoryId: String) = event("TapObservationAddGeneralNote", "categoryId" to categoryId)
    //Observation Action Items
    override fun eventTapObservationQuestionSendDetailsByEmail(categoryId: String) = event("TapObservationQuestionSendDetailsByEmail", "categoryId" to categoryId)
    override fun eventTapObservationsSendEmail(categoryId: String) = event("TapObservationsSendEmail", "categoryId" to categoryId)
    override fun eventTapObservationsFinished(categoryId: String) = event("TapObservationsFinished", "categoryId" to categoryId)
    //Toolbox Talks
    override fun eventTapToolboxTalks(projectId: String) = event("TapToolboxTalks", "projectId" to projectId)
    override fun eventTapNewToolboxTalks(projectId: String) = event("TapNewToolboxTalks", "projectId" to projectId)
    override fun eventTapEditToolboxTalks(projectId: String) = event("TapEditToolboxTalks", "projectId" to projectId)
    /**
     * From here the toolbox events are keyed by topic id, while the three above are keyed by
     * project id.
     */
    override fun eventTapToolboxTalksDiscussionItems(toolboxTopicId: String) = event("TapToolboxTalksDiscussionItems", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksLessonsLearned(toolboxTopicId: String) = event("TapToolboxTalksLessonsLearned", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksSendEmail(toolboxTopicId: String) = event("TapToolboxTalksSendEmail", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksFinished(toolboxTopicId: String) = event("TapToolboxTalksFinished", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksSummary(toolboxTopicId: String) = event("TapToolboxTalksSummary", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksWhyIsThisImportant(toolboxTopicId: String) = event("TapToolboxTalksWhyIsThisImportant", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksThingsToConsider(toolboxTopicId: String) = event("TapToolboxTalksThingsToConsider", "toolboxTopicId" to toolboxTopicId)
    //Toolbox Attendees
    override fun eventTapToolboxTalksAddNote(toolboxTopicId: String) = event("TapToolboxTalksAddNote", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksRemoveNote(toolboxTopicId: String) = event("TapToolboxTalksRemoveNote", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksAddSignature(toolboxTopicId: String) = event("TapToolboxTalksAddSignature", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksRemoveSignature(toolboxTopicId: String) = event("TapToolboxTalksRemoveSignature", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksAddPhoto(toolboxTopicId: String) = event("TapToolboxTalksAddPhoto", "toolboxTopicId" to toolboxTopicId)
    override fun eventTapToolboxTalksRemovePhoto(toolboxTopicId: String) = event("TapToolboxTalksRemovePhoto", "toolboxTopicId" to toolboxTopicId)
    //Procedure
    override fun eventTapProcedureItemSelected() = event("TapProcedureItemSelected")
    //ProcessFlow
    override fun eventTapProcessFlowItemSelected() = event("TapProcessFlowItemSelected")
    //FileCabinet
    override fun eventTapFileCabinetFolderSelected() = event("TapFileCabinetFolderSelected")
    override fun eventTapFileCabinetFileSelected() = event("TapFileCabinetFileSelected")
    /**
     * Unlike the two selection events above, opening the file cabinet logs the project id.
     */
    override fun eventTapFileCabinet(projectId: String) = event("TapFileCabinet", "projectId" to projectId)
    //Mobile Form
    override fun eventTapMobileForms(projectId: String) = event("TapMobileForms", "projectId" to projectId)
    override fun eventTapNewMobileForms(projectId: String) = event("TapNewMobileForms", "projectId" to projectId)
    override fun eventTapEditMobileForms(projectId: String) = event("TapEditMobileForms", "projectId" to projectId)
    /**
     * Actions inside a form are keyed by form id, while opening, creating and editing forms above
     * are keyed by project id.
     */
    override fun eventTapMobileFormAddPhoto(formId: String) = event("TapMobileFormAddPhoto", "formId" to formId)
    override fun eventTapMobileFormRemovePhoto(formId: String) = event("TapMobileFormRemovePhoto", "formId" to formId)
    override fun eventTapMobileFormAddFiles(formId: String) = event("TapMobileFormAddFiles", "formId" to formId)
    override fun eventTapMobileFormRemoveFiles(formId: String) = event("TapMobileFormRemoveFiles", "formId" to formId)
    override fun eventTapMobileFormAddSignature(formId: String) = event("TapMobileFormAddSignature", "formId" to formId)
    override fun eventTapMobileFormRemoveSignature(formId: String) = event("TapMobileFormRemoveSignature", "formId" to formId)
    override fun eventTapMobileFormAddSketch(formId: String) = event("TapMobileFormAddSketch", "formId" to formId)
    override fun eventTapMobileFormRemoveSketch(formId: String) = event("TapMobileFormRemoveSketch", "formId" to formId)
    override fun eventTapMobileFormAddLocation(formId: String) = event("TapMobileFormAddLocation", "formId" to formId)
    override fun eventTapMobileFormRemoveLocation(formId: String) = event("TapMobileFormRemoveLocation", "formId" to formId)
    override fun eventTapMobileFormSendEmail(formId: String) = event("TapMobileFormSendEmail", "formId" to formId)
    override fun eventTapMobileFormFinished(formId: String) = event("TapMobileFormFinished", "formId" to formId)
    /**
     * The only event with two details. They are joined in the order given, formId first.
     */
    override fun eventTapMobileFormCopy(formId: String, reportId: String) = event("TapMobileFormCopy", "formId" to formId, "reportId" to reportId)

    /**
     * Only logs the two stored flags and changes no state. When neither flag was ever stored, it
     * logs "init: enabled=false, opt-in asked=false".
     */
    override fun initAnalytics(app: App) {
        Log.i(TAG, "init: enabled=${isAnalyticsEnabled()}, opt-in asked=${isOptInAnalyticsTrackingAsked()}")
    }

    /**
     * False until turnOnAnalytics runs. The value is read from the preferences on every call, not
     * cached.
     */
    override fun isAnalyticsEnabled(): Boolean = sharedPreferences.getBoolean(KEY_ENABLED, false)

    /**
     * Kept apart from the enabled flag, so marking the question as asked does not turn tracking
     * on.
     */
    override fun isOptInAnalyticsTrackingAsked(): Boolean = sharedPreferences.getBoolean(KEY_OPT_IN_ASKED, false)

    /**
     * The flag and the id go in one edit, so they reach memory together. apply() updates the
     * in-memory values at once and writes to disk in the background. Calling this again overwrites
     * the stored id.
     */
    override fun turnOnAnalytics(app_id: String) {
        sharedPreferences.edit().putBoolean(KEY_ENABLED, true).putString(KEY_APP_ID, app_id).apply()
        Log.i(TAG, "tracking turned on for $app_id")
    }

    /**
     * Only ever writes true; this class never sets the flag back to false.
     */
    override fun setOptInAnalyticsTrackingAsked() {
        sharedPreferences.edit().putBoolean(KEY_OPT_IN_ASKED, true).apply()
    }
}
