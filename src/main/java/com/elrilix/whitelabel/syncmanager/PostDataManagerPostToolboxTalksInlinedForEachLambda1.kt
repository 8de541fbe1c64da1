/*
 * Rx step that posts one ToolboxTalk together with its images, notes and signatures. The server's
 * reply is then passed to manager.update, and the talk's posting mark is cleared.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostToolboxTalksInlinedForEachLambda1(private val talk: ToolboxTalk, private val manager: PostDataManager): Func1<Triple<List<Image>, List<ToolboxNote>, List<Signature>>, Observable<ToolboxTalk>> {

    /**
     * The Triple order is images, notes, signatures. doOnTerminate calls removePosting after
     * either completion or error, but not when the subscriber unsubscribes first.
     */
    override fun call(postableData: Triple<List<Image>, List<ToolboxNote>, List<Signature>>): Observable<ToolboxTalk> =
        manager.service.postToolboxTalk(talk, postableData.first, postableData.second, postableData.third)
        .flatMap { manager.update(talk, ToolboxTalk::class.java, it.id, it.updatedAt) }
        .doOnTerminate { manager.postingTracker.removePosting(talk, ToolboxTalkTable) }

}
