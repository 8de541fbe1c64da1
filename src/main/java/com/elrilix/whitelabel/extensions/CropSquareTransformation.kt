/*
 * Picasso transformation that center-crops a bitmap to a square of its shorter side, recycling the
 * source whenever a new bitmap is made.
 */
package com.elrilix.whitelabel.extensions

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class CropSquareTransformation : Transformation{
    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)

        // Offsets center the square: a 300x200 source gives size 200, mWidth 50, mHeight 0.
        mWidth = (source.width - size) / 2
        mHeight = (source.height - size) / 2

        val bitmap = Bitmap.createBitmap(source, mWidth, mHeight, size, size)
        if (bitmap != source) {
            source.recycle()
        }

        return bitmap
    }

    /**
     * The key reports the offsets stored by the latest transform call, or 0 and 0 before any call.
     */
    override fun key(): String {
        return "CropSquareTransformation(width=$mWidth, height=$mHeight)"
    }

    private var mWidth = 0
    private var mHeight = 0
}
