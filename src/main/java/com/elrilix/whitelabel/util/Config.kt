/*
 * Loads one white-label build's settings from Android resources: app identity, server URLs,
 * feature switches and the text labels shown across the app. Everything is read once in the
 * constructor and stored in read-only properties. Most labels are derived from a base label,
 * either by putting it into a shared format template or by trimming it to a singular form, so each
 * base label must be assigned before the labels built from it. Constructing a Config also
 * overwrites the companion-object variables, so code reading them gets the built-in English
 * defaults until some Config has been created.
 */
package com.elrilix.whitelabel.util

import android.content.res.Resources
import com.elrilix.whitelabel.R

/**
 * Resources are only read during construction; later resource changes, such as a locale switch,
 * are not picked up until a new Config is built.
 */
class Config(res: Resources) {
    val appId: String
    val appName: String
    val hostBaseURL: String
    val shareBaseURL: String
    /**
     * Feature switches come from bool resources, so each build's resource set decides which
     * sections are on.
     */
    val hasObservations: Boolean
    val hasNews: Boolean
    val hasToolboxTalks: Boolean
    val hasProcedures: Boolean
    val hasProcessFlows: Boolean
    val hasFileCabinet: Boolean
    /**
     * Base label for projects; the four project labels after it are built from this value.
     */
    val projectsDisplay: String
    val projectsSearchDisplay: String
    val projectsFilterDisplay: String
    val projectsNameDisplay: String
    val projectsChooseDisplay: String
    val openIssuesDisplay: String
    val analyticsDisplay: String
    val lessonsLearnedDisplay: String
    val lessonsLearnedSingle: String
    val createLessonsLearnedDisplay: String
    val batchReportingDisplay: String
    val batchReportingSingle: String
    val batchReportingChooseDisplay: String
    val batchReportingFilterDisplay: String
    val batchReportingFinalizeDisplay: String
    val batchReportingEmailDisplay: String
    val supportDisplay: String
    val observationsDisplay: String
    val observationsSearchDisplay: String
    val observationsSingle: String
    val noteDisplay: String
    val correctiveActionDisplay: String
    val toolboxTalksDisplay: String
    val toolboxTalksSearchDisplay: String
    val toolboxTalksSingle: String
    val mobileFormsDisplay: String
    val mobileFormsSingle: String
    val mobileFormsSearchDisplay: String
    val proceduresDisplay: String
    val proceduresSearchDisplay: String
    val processFlowsDisplay: String
    val processFlowsSearchDisplay: String
    val fileCabinetDisplay: String
    val fileCabinetSearchDisplay: String
    val partyObservedDisplay: String
    val partyObservedChooseDisplay: String
    val partyObservedFilterDisplay: String
    val categoriesDisplay: String
    val categoriesSearchDisplay: String
    val topicDisplay: String
    val topicSearchDisplay: String
    val loginLoadingMessageDisplay: String
    val initialLoginLoadingMessageDisplay: String

    // Generates a single form for an observation type, such as 'Hazard' from displayed Hazards
    fun getSingleForm(input: String): String {
        // Drops one trailing lowercase "s", so "Hazards" gives "Hazard" and "Toolbox Talks" gives
        // "Toolbox Talk". The check is case-sensitive: "HAZARDS" and an empty string come back
        // unchanged, as does any word not ending in "s".
        return if (input.endsWith("s")) {
            input.substring(0, input.length - 1)
        } else { if (input.endsWith("es")) {
            input.substring(0, input.length - 2)
        }
            else input }
    }

    /**
     * Shared mutable labels that any code can read without a Config instance. They hold these
     * literals until a Config is constructed, and the most recently built Config's values win.
     */
    companion object {
        var SEVERITY_LOW = "LOW SEVERITY"
        var SEVERITY_MEDIUM = "MEDIUM SEVERITY"
        var SEVERITY_HIGH = "HIGH SEVERITY"
        var OBSERVATION_DISPLAY = "Observations"
        var OPEN_ISSUES_DISPLAY = "Open Issues"
        var FILE_CABINET_DISPLAY = "File Cabinet"
        var MOBILE_FORMS_DISPLAY = "Mobile Forms"
        var TOOLBOX_TALKS_DISPLAY = "Toolbox Talks"
        var ASSIGNED_ISSUES_DISPLAY = "Assigned Issues"
        /**
         * Neither ANSWER_NA nor ANSWER_YES is reassigned in init, so both always keep these
         * literal values.
         */
        var ANSWER_NA = "n/a"
        var ANSWER_YES = "Yes"
        var ANSWER_FOLLOW_UP_REQUIRED = "Follow Up Required"
        var ANSWER_ISSUE_RESOLVED = "Issue Resolved"
        var ANSWER_PENDING_REVIEW = "Pending Review"
        var ANSWER_PENDING_APPROVE = "Pending Approval"
    }

    init {
        // Severity labels are upper-cased whatever the casing in the resource. toUpperCase() with
        // no argument uses the device's default locale.
        SEVERITY_LOW = res.getString(R.string.observation_low_severity).toUpperCase()
        SEVERITY_MEDIUM = res.getString(R.string.observation_medium_severity).toUpperCase()
        SEVERITY_HIGH = res.getString(R.string.observation_high_severity).toUpperCase()
        OBSERVATION_DISPLAY = res.getString(R.string.observations_display)
        OPEN_ISSUES_DISPLAY = res.getString(R.string.open_issues_display)
        FILE_CABINET_DISPLAY = res.getString(R.string.app_file_cabinet)
        MOBILE_FORMS_DISPLAY = res.getString(R.string.mobile_form_display)
        TOOLBOX_TALKS_DISPLAY = res.getString(R.string.toolbox_talks_display)
        ASSIGNED_ISSUES_DISPLAY = res.getString(R.string.assigned_issue_btn)
        ANSWER_FOLLOW_UP_REQUIRED = res.getString(R.string.observation_follow_up_required)
        ANSWER_ISSUE_RESOLVED = res.getString(R.string.observation_issue_resolved)
        ANSWER_PENDING_REVIEW = res.getString(R.string.pending_review)
        ANSWER_PENDING_APPROVE = res.getString(R.string.pending_approval)
        // Essentials
        appId = res.getString(R.string.app_id)
        appName = res.getString(R.string.app_name)
        hostBaseURL = res.getString(R.string.host_base_url)
        shareBaseURL = res.getString(R.string.share_base_url)
        hasObservations = res.getBoolean(R.bool.has_observations)
        hasNews = res.getBoolean(R.bool.has_company_news)
        hasToolboxTalks = res.getBoolean(R.bool.has_toolbox_talks)
        hasProcedures = res.getBoolean(R.bool.has_procedures)
        hasProcessFlows = res.getBoolean(R.bool.has_process_flows)
        hasFileCabinet = res.getBoolean(R.bool.has_file_cabinet)

        // Formatted strings
        projectsDisplay = res.getString(R.string.projects_display)
        // Each template's %s placeholder receives the base label. If projects_search_hint were
        // "Search %s" and projectsDisplay "Sites", this would give "Search Sites". Reading
        // projectsDisplay here compiles only because it was assigned on the line above.
        projectsSearchDisplay = String.format(res.getString(R.string.projects_search_hint), projectsDisplay)
        projectsFilterDisplay = String.format(res.getString(R.string.filter_by_project), projectsDisplay)
        projectsNameDisplay = String.format(res.getString(R.string.project_name), projectsDisplay)
        projectsChooseDisplay = String.format(res.getString(R.string.choose_project), projectsDisplay)
        openIssuesDisplay = res.getString(R.string.open_issues_display)
        analyticsDisplay = res.getString(R.string.analytics_display)
        lessonsLearnedDisplay = res.getString(R.string.lessons_learned_display)
        // Calling a member function inside init works because getSingleForm reads only its
        // argument and no uninitialised property.
        lessonsLearnedSingle = getSingleForm(lessonsLearnedDisplay)
        createLessonsLearnedDisplay = String.format(res.getString(R.string.create_x), lessonsLearnedDisplay)
        batchReportingDisplay = res.getString(R.string.batch_reporting_display)
        batchReportingSingle = getSingleForm(batchReportingDisplay)
        // The project templates for choosing and filtering are reused for batch reports, so their
        // wording must read sensibly with any label substituted in.
        batchReportingChooseDisplay = String.format(res.getString(R.string.choose_project), batchReportingDisplay)
        batchReportingFilterDisplay = String.format(res.getString(R.string.filter_by_project), batchReportingDisplay)
        // Unlike the other derived labels, these two use fixed English format strings rather than
        // resources, so they are not translated.
        batchReportingFinalizeDisplay = String.format("Finalize %s", batchReportingDisplay)
        batchReportingEmailDisplay = String.format("Email %s", batchReportingDisplay)
        supportDisplay = res.getString(R.string.support_display)
        observationsDisplay = res.getString(R.string.observations_display)
        // Unlike the other search labels, this is the plain search string with no label inserted.
        observationsSearchDisplay = res.getString(R.string.search)
        observationsSingle = getSingleForm(observationsDisplay)
        noteDisplay = res.getString(R.string.observation_note_header)
        correctiveActionDisplay = res.getString(R.string.observation_corrective_action_header)
        toolboxTalksDisplay = res.getString(R.string.toolbox_talks_display)
        // Every search label from here on reuses the projects search template, filled with its own
        // section's base label.
        toolboxTalksSearchDisplay = String.format(res.getString(R.string.projects_search_hint), toolboxTalksDisplay)
        toolboxTalksSingle = getSingleForm(toolboxTalksDisplay)
        mobileFormsDisplay = res.getString(R.string.mobile_form_display)
        mobileFormsSingle = getSingleForm(mobileFormsDisplay)
        mobileFormsSearchDisplay = String.format(res.getString(R.string.projects_search_hint), mobileFormsDisplay)
        proceduresDisplay = res.getString(R.string.procedure_display)
        proceduresSearchDisplay = String.format(res.getString(R.string.projects_search_hint), proceduresDisplay)
        processFlowsDisplay = res.getString(R.string.process_flow_display)
        processFlowsSearchDisplay = String.format(res.getString(R.string.projects_search_hint), processFlowsDisplay)
        fileCabinetDisplay = res.getString(R.string.app_file_cabinet)
        fileCabinetSearchDisplay = String.format(res.getString(R.string.projects_search_hint), fileCabinetDisplay)
        partyObservedDisplay = res.getString(R.string.observation_party_observed)
        partyObservedChooseDisplay = String.format(res.getString(R.string.choose_project), partyObservedDisplay)
        partyObservedFilterDisplay = String.format(res.getString(R.string.filter_by_project), partyObservedDisplay)
        categoriesDisplay = res.getString(R.string.categories_display)
        categoriesSearchDisplay = String.format(res.getString(R.string.projects_search_hint), categoriesDisplay)
        topicDisplay = res.getString(R.string.topics_display)
        topicSearchDisplay = String.format(res.getString(R.string.projects_search_hint), topicDisplay)
        loginLoadingMessageDisplay = res.getString(R.string.login_loading_message)
        // Both login messages are used exactly as stored in resources, with no formatting.
        initialLoginLoadingMessageDisplay = res.getString(R.string.app_login_message)
    }
}
