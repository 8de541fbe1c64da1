/*
 * Draws a ring progress indicator: a white full circle with a thinner accent-colored arc on top
 * that sweeps clockwise from twelve o'clock in proportion to progress. onMeasure must run before
 * onDraw because it fixes the square side, both stroke widths and the arc bounds that drawing
 * reads. The progress and both colors survive configuration changes through a Bundle.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor

import kotlin.math.min

class CircularProgressBar @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    companion object {
        private const val KEY_INSTANCE_STATE = "CircularProgressBar.savedInstance"
        private const val KEY_PROGRESS_COLOR = "CircularProgressBar.progressColor"
        private const val KEY_BACKGROUND_CIRCLE_COLOR = "CircularProgressBar.backgroundCircleColor"
        private const val KEY_PROGRESS = "CircularProgressBar.progress"
    }

    /**
     * Set in onMeasure to 1/11 and 1/17 of the square side and read in onDraw.
     */
    private var backgroundStroke = 0f
    private var progressStroke = 0f

    /**
     * Arc bounds and paint are created once and reused on every draw; the paint's color and width
     * are reset before each arc.
     */
    private val rectF = RectF()
    private val paint = Paint()

    private var backgroundCircleColor: Int
    private var progressColor: Int

    /**
     * The progress
     *
     * @param progress the progress [0, 1]
     */
    var progress = 0f
        set(value) {
            // Stored as given and redrawn; onDraw multiplies it by 360, so 0.25 sweeps a quarter
            // circle.
            field = value
            invalidate()
        }

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND

        backgroundCircleColor = Color.WHITE
        progressColor = getColor(R.color.colorAccent)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            MeasureSpec.getSize(widthMeasureSpec)
        else Integer.MAX_VALUE

        var height = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            MeasureSpec.getSize(heightMeasureSpec)
        else Integer.MAX_VALUE

        // The side is the smaller of the two available sizes; a zero width falls back to the
        // height, and a zero height falls back to that choice.
        val desiredDimen = if (width != 0) width else height
        if (height == 0) {
            height = desiredDimen
        }

        val dimen = min(desiredDimen, height)
        // Example: a 110px side gives a 10px background stroke and a progress stroke of about
        // 6.5px.
        backgroundStroke = dimen.toFloat() / 11f
        progressStroke = dimen.toFloat() / 17f

        // Insetting by half the thicker stroke keeps the background ring inside the view; with a
        // 110px side the bounds run from 5 to 105.
        val halfStroke = backgroundStroke / 2
        rectF[halfStroke, halfStroke, dimen - halfStroke] = dimen - halfStroke

        val spec = MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY)
        setMeasuredDimension(spec, spec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val percentage = progress * 360f

        paint.color = backgroundCircleColor
        paint.strokeWidth = backgroundStroke
        // Android measures angles clockwise from three o'clock, so 270 degrees is the top of the
        // circle.
        canvas.drawArc(rectF, 270f, 360f, false, paint)

        paint.color = progressColor
        paint.strokeWidth = progressStroke
        canvas.drawArc(rectF, 270f, percentage, false, paint)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap it
        // and hand it back.
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState())
        bundle.putInt(KEY_PROGRESS_COLOR, progressColor)
        bundle.putInt(KEY_BACKGROUND_CIRCLE_COLOR, backgroundCircleColor)
        bundle.putFloat(KEY_PROGRESS, progress)

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
            return
        }

        val bundle = state
        // Assigning progress through its setter also redraws the view with the restored colors.
        progressColor = bundle.getInt(KEY_PROGRESS_COLOR)
        backgroundCircleColor = bundle.getInt(KEY_BACKGROUND_CIRCLE_COLOR)
        progress = bundle.getFloat(KEY_PROGRESS)
        super.onRestoreInstanceState(bundle.getParcelable<Parcelable>(KEY_INSTANCE_STATE))
    }
}
