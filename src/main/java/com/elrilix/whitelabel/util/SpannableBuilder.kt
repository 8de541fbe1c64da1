/*
 * Assembles styled text from pieces added in order, each with its own spans. build joins the
 * pieces and applies each span over exactly its piece's range.
 */
package com.elrilix.whitelabel.util

import android.text.ParcelableSpan
import android.text.Spannable
import android.text.SpannableString

class SpannableBuilder {
    private val textSpans: MutableList<TextSpan> = arrayListOf()

    /**
     * Passing the same span object for two pieces leaves it only on the later range, because
     * setting a span that is already attached moves it.
     */
    fun addTextSpan(text: String, vararg spans: ParcelableSpan): SpannableBuilder {
        textSpans.add(TextSpan(text, spans))

        return this
    }

    fun build(): SpannableString {
        val overallText = StringBuilder()

        // The first pass records each piece's start offset: adding "ab" then "cde" gives starts 0
        // and 2, so their spans cover 0 to 2 and 2 to 5.
        for (textSpan in textSpans) {
            textSpan.startIndex = overallText.length
            overallText.append(textSpan.text)
        }

        val spannableText = SpannableString(overallText)

        for (textSpan in textSpans) {
            if (!textSpan.spans.isEmpty()) {
                for (span in textSpan.spans) {
                    // With inclusive-inclusive flags, text later inserted at either edge of the
                    // piece also takes on the span.
                    spannableText.setSpan(
                            span,
                            textSpan.startIndex,
                            textSpan.startIndex + textSpan.text.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }

        return spannableText
    }

    private inner class TextSpan(internal var text: String, internal var spans: Array<out ParcelableSpan>) {
        /**
         * Recomputed on every build, so calling build again after adding pieces stays consistent.
         */
        internal var startIndex: Int = 0
    }
}
