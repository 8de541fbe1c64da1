/*
 * Models a project built from either an AppProject or a MinimalProject. Each secondary constructor
 * leaves _id null and nulls the fields its source lacks. From an AppProject, the project counts as
 * active only when both the link and its project are active, and the source's updatedAt goes to
 * appProjectUpdatedAt.
 */
package com.elrilix.whitelabel.model

data class Project(
    override var _id: Long?,
    override var id: Long?,
    val name: String,
    override val isActive: Boolean,
    override val isDeleted: Boolean,
    override var updatedAt: ISO8601Date?,
    // updatedAt of the source AppProject
    val appProjectUpdatedAt: ISO8601Date?,
    val userIds: List<Long>?,
    val categoryIds: List<Long>?,
    val mobileFormIds: List<Long>?,
    val toolboxTopicIds: List<Long>?
) : ExternalDbModel, ActiveModel, DeleteableModel, UpdatedAtModel {
    // Convenience constructors
    constructor(appProject: AppProject) : this(
        null,
        appProject.project.id,
        appProject.project.name,
        appProject.isActive && appProject.project.isActive,
        appProject.isDeleted,
        null,
        appProject.updatedAt,
        null,
        appProject.categoryIds,
        appProject.mobileFormIds,
        appProject.toolboxTopicIds
    )
    /**
     * Here updatedAt and userIds come straight from the source, unlike the AppProject path.
     */
    constructor(project: MinimalProject) : this(
        null,
        project.id,
        project.name,
        project.isActive,
        project.isDeleted,
        project.updatedAt,
        null,
        project.userIds,
        null,
        null,
        null
    )
}
