/*
 * Bundles an issue with its answer, question and project as one row's data. Title, date text,
 * content, project id and severity are all read once when the object is built. The secondary
 * constructor takes the project and the author id from an observation. Later assignments to
 * fullProject or users update the project's user ids or the originator.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.MinimalProject
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Question

data class IssueRowViewModel(
    val issue: Issue,
    val answer: Answer,
    val question: Question,
    var project: MinimalProject,
    val observationAuthorId: Long? = null,
    var originator: InternalUser? = null) {

    /**
     * The originator starts null here and is filled only once users is assigned.
     */
    constructor(issue: Issue, answer: Answer, question: Question, observation: Observation) :
            this(issue, answer, question, observation.project, observation.user?.id)

    /**
     * This is read once from the first project, so a later change to project leaves title and
     * projectId as they were.
     */
    val title = project.name
    val formattedDate: String = DateOnlyDate.dateFormat.format(issue.createdAt)
    val content = question.name
    val date: ISO8601Date = issue.createdAt
    val projectId = project.id
    val severity = answer.severity

    var needToOpen = false

    // The stored project, whose users decide whom the project is assigned to
    var fullProject: Project? = null
        set(value) {
            field = value
            // A null value keeps the current project. Otherwise only userIds changes, in a copy of
            // the project.
            if (value != null) project = project.copy(userIds = value.userIds)
        }

    // The issue is raised by the observation's author
    var users: List<InternalUser> = listOf()
        set(value) {
            field = value
            // The first user whose id equals the author id wins. If none matches, originator is
            // reset to null, even if it was set before.
            originator = value.firstOrNull { it.id == observationAuthorId }
        }
}
