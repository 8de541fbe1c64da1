/*
 * Holds the styled text and fill fraction for one analytics circle. Companion helpers build the
 * circle and footer spans from a count, a label and a day window, and the secondary constructor
 * calls both with one context so callers never touch spans directly.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import android.graphics.Typeface
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.SpannableBuilder

import java.util.Locale

data class AnalyticItemViewModel(val circleText: CharSequence, val footerText: CharSequence, val circlePercent: Float) {
    /**
     * Example: number 5, type "open", days 14 gives "5" above "OPEN" in the circle and "within 14
     * days" in the footer.
     */
    constructor(context: Context, number: Int, type: String, days: Int, circlePercent: Float) :
            this(generateTitleSpan(number, type, context), generateDaysSpan(days, context), circlePercent)

    companion object {
        // The count is 43dip bold in the count color. The type follows on a new line at 13dip in
        // the text color, upper-cased with Locale.US so the label does not change with the device
        // locale.
        fun generateTitleSpan(number: Int, type: String, context: Context): CharSequence {
            return SpannableBuilder()
                    .addTextSpan(number.toString(),
                            AbsoluteSizeSpan(43, true),
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.issueCount)),
                            StyleSpan(Typeface.BOLD))
                    .addTextSpan("\n${type.toUpperCase(Locale.US)}",
                            AbsoluteSizeSpan(13, true),
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.issueText)),
                            StyleSpan(Typeface.BOLD))
                    .build()
        }

        // Joins three 13dip bold runs. Only the day number uses the count color, so it stands out
        // from "within " and " days".
        fun generateDaysSpan(days: Int, context: Context): CharSequence {
            return SpannableBuilder()
                    .addTextSpan("within ",
                            AbsoluteSizeSpan(13, true),
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.issueText)),
                            StyleSpan(Typeface.BOLD))
                    .addTextSpan(days.toString(),
                            AbsoluteSizeSpan(13, true),
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.issueCount)),
                            StyleSpan(Typeface.BOLD))
                    .addTextSpan(" days",
                            AbsoluteSizeSpan(13, true),
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.issueText)),
                            StyleSpan(Typeface.BOLD))
                    .build()
        }
    }
}
