/*
 * Declares the database contract that sync code uses to find dirty records and their parents and
 * to read and write Report, ToolboxTalk, Lesson, Observation and Answer entries. Each of those
 * five types gets the same four operations: conversion to a Synchronization, lookup by local or
 * external id, lookup by Synchronization, and a put. Root entries are addressed separately by id,
 * external id and SynchronizationType.
 */
package com.elrilix.whitelabel.synchelper.db

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import rx.Observable

interface IDBScanHelper {
    /**
     * The list loaders return rx.Observable streams, while loadParentItem and the get/put methods
     * return values directly, so their callers wait until the lookup finishes.
     */
    fun loadDirtyDataWithParents(): Observable<List<Synchronization>>
    fun loadRootWithChildItems(obj: DirtyStateDbModel): Observable<List<Synchronization>>
    fun loadParentItem(obj: DirtyStateDbModel): DirtyStateDbModel?
    fun fetchAllDirtyRoots(): Observable<List<Synchronization>>

    fun getReportWithTitle(report: Report): Synchronization?
    fun getReport(localId: Long?, externalId: Long?): Report?
    fun getReport(item: Synchronization): Report?
    fun putReport(report: Report)

    fun getToolboxTalkWithTitle(toolboxTalk: ToolboxTalk): Synchronization?
    fun getToolboxTalk(localId: Long?, externalId: Long?): ToolboxTalk?
    fun getToolboxTalk(item: Synchronization): ToolboxTalk?
    fun putToolboxTalk(toolboxTalk: ToolboxTalk)

    fun getLessonWithTitle(lesson: Lesson): Synchronization?
    fun getLesson(localId: Long?, externalId: Long?): Lesson?
    fun getLesson(item: Synchronization): Lesson?
    fun putLesson(lesson: Lesson)

    fun getObservationWithTitle(observation: Observation): Synchronization?
    fun getObservation(localId: Long?, externalId: Long?): Observation?
    fun getObservation(item: Synchronization): Observation?
    fun putObservation(observation: Observation)

    fun getAnswerWithTitle(answer: Answer): Synchronization?
    fun getAnswer(localId: Long?, externalId: Long?): Answer?
    fun getAnswer(item: Synchronization): Answer?
    fun putAnswer(answer: Answer)

    /**
     * Only the external id may be null here; the local id and type are required to address a root
     * entry.
     */
    fun getFromRoots(id: Long, externalId: Long?, type: SynchronizationType): Synchronization?
    fun saveToRoots(item: Synchronization)
}
