/*
 * Serializable copy of a Bitmap's pixels: a 4x3 bitmap stores 12 ARGB ints, and getBitmap builds a
 * new ARGB_8888 bitmap on each call.
 */
package com.quanetia.android.core.interfaces.visiblelight

import android.graphics.Bitmap

import java.io.Serializable

class VisibleLightImage(bitmap: Bitmap) : Serializable {

    private val width: Int = bitmap.width
    private val height: Int = bitmap.height
    private val pixels: IntArray = IntArray(bitmap.width * bitmap.height)

    init {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    }

    fun getBitmap(): Bitmap {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
