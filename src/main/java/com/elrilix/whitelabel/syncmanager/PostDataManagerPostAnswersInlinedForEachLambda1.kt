/*
 * Posts one answer together with its already loaded images, notes and corrective actions through
 * manager.service, then writes the server's ids back onto the local answer. The answer's local _id
 * must be non-null, because every use of it goes through !!. The response then goes to
 * manager.updateAnswer. After that, the answer's swipe-prefs id and its posting-tracker entry are
 * cleared.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Note
import rx.Observable
import rx.functions.Func1

// Posts the answer with its images, notes and corrective actions, then stores the server's result locally
internal class PostDataManagerPostAnswersInlinedForEachLambda1(private val answer: Answer, private val manager: PostDataManager) :
        Func1<Triple<List<Image>, List<Note>, List<CorrectiveAction>>, Observable<Answer>> {
    /**
     * deps.first, deps.second and deps.third map in that order to the images, notes and corrective
     * actions arguments of postAnswer.
     */
    override fun call(deps:Triple<List<Image>, List<Note>, List<CorrectiveAction>>)
            : Observable<Answer> {
        return manager.service
                .postAnswer(answer, deps.first, deps.second, deps.third)
                .flatMap { result ->
                    val ans = when (manager.swipePrefsUtil.setHasId(manager.sharedPrefs, answer._id!!)) {
                        // When setHasId is true, the answer text is taken from the stored row, and
                        // every other field comes from the captured answer.
                        true -> {
                            val db = manager.db.getBlocking(Answer::class.java, AnswerTable.idQuery(answer._id!!))
                            // db!! throws if no row matches the answer's _id.
                            answer.copy(answer = db!!.answer)
                        }
                        false -> answer.copy()
                    }
                    // result.id and result.setId from the server response are passed to
                    // updateAnswer along with the chosen copy.
                    manager
                            .updateAnswer(ans, Answer::class.java, result.id, result.setId)
                }
                .doOnTerminate {
                    val db = manager.db.getBlocking(Answer::class.java, AnswerTable.idQuery(answer._id!!))
                    // doOnTerminate runs on both onCompleted and onError, so the swipe-prefs id
                    // and the tracker entry are cleared even when the post fails.
                    manager
                            .swipePrefsUtil.removeId(manager.sharedPrefs, answer._id!!)
                    manager
                            .postingTracker.removePosting(answer, AnswerTable.Companion)
                }
    }
}
