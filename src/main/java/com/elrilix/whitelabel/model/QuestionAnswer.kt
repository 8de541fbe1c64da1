/*
 * Pairs a question with its current answer, notes and corrective actions, and sets modified once
 * any of them really changes. Edits to answer fields go through delegating properties that swap
 * answer for a changed copy only when the new value differs. Observers watch the notes and action
 * lists. A PlaceholderList start value lets the first assignment in init pass without marking a
 * change. Removed notes and actions are collected in their own lists.
 */
package com.elrilix.whitelabel.model

import android.text.TextUtils
import android.util.Log
import com.elrilix.whitelabel.extensions.listEquals
import kotlin.properties.Delegates

class QuestionAnswer(
        user: User,
        val question: Question,
        answer: Answer,
        notes: List<Note>,
        correctiveActions: List<CorrectiveAction>
) {
    var user: User = user;
    var modified: Boolean = false;
    var answer: Answer = answer;

    var state: AnswerValue
        get() {
            return answer.answer
        }
        set(value) {
            // Assigning the current value again leaves both modified and answer untouched.
            if (value != answer.answer) {
                modified = true
                answer = answer.copy(answer = value)
            }
        }

    var severity: Int
        get() {
            return answer.severity
        }
        set(value) {
            if (value != answer.severity) {
                modified = true
                answer = answer.copy(severity = value)
            }
        }

    var partyObserved: String?
        get() {
            return answer.partyObserved
        }
        set(value) {
            // A move between null and the empty string does not count as a change, because both
            // sides are empty for TextUtils.isEmpty. For example, null to "" keeps modified false,
            // while "" to "A" sets it.
            if (value != answer.partyObserved && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(answer.partyObserved))) {
                modified = true
                answer = answer.copy(partyObserved = value)
            }
        }

    var reference: String?
        get() {
            return answer.reference
        }
        set(value) {
            if (value != answer.reference && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(answer.reference))) {
                modified = true
                answer = answer.copy(reference = value)
            }
        }

    var assignedTo: String?
        get() {
            return answer.assignedTo
        }
        set(value) {
            if (value != answer.assignedTo && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(answer.assignedTo))) {
                modified = true
                answer = answer.copy(assignedTo = value)
            }
        }

    var notes: List<Note> by Delegates.observable(PlaceholderList(), { _, old, new ->
        Log.e("DevLog", "check notes changed");
        // The first real assignment replaces the placeholder default and is skipped here. After
        // that, modified is set only when listEquals reports that the lists differ.
        if (old !is PlaceholderList<Note> && !old.listEquals(new)) {
            modified = true
        }
    })

    var correctiveActions: List<CorrectiveAction> by Delegates.observable(PlaceholderList(), { _, old, new ->
        if (old !is PlaceholderList<CorrectiveAction> && !old.listEquals(new)) {
            modified = true
        }
    })

    var deletedNotes: MutableList<Note> = ArrayList();
    var deletedActions: MutableList<CorrectiveAction> = ArrayList();


    /**
     * This block sits after the delegated properties, so their placeholder defaults already exist
     * when the constructor lists are assigned.
     */
    init {
        this.notes = notes
        this.correctiveActions = correctiveActions
    }

    /**
     * This is its own subclass so that the observers can tell the start value apart by type. Its
     * overrides only forward to ArrayList.
     */
    class PlaceholderList<T> : ArrayList<T>() {
        override val size: Int
            get() {
                return super.size
            }

        public override fun removeAt(index: Int): T {
            return super.removeAt(index)
        }
    }

}
