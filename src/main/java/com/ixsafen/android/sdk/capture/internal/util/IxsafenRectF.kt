/*
 * Float rectangle by its edges; width and height go negative when edges are reversed.
 */
package com.ixsafen.android.sdk.capture.internal.util

internal data class IxsafenRectF(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    fun width(): Float = right - left
    fun height(): Float = bottom - top
    fun centerX(): Float = (left + right) / 2
    fun centerY(): Float = (top + bottom) / 2
}
