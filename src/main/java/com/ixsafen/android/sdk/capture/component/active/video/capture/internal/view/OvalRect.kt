package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.view

import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF

/**
 * The oval the face is aligned with: centred in the preview, a fixed share of its width, taller
 * than wide.
 */
internal class OvalRect {

    fun get(previewWidth: Float, previewHeight: Float): IxsafenRectF {
        val width = previewWidth * WIDTH_RATIO
        val height = width * HEIGHT_TO_WIDTH_RATIO
        val left = (previewWidth - width) / 2
        val top = (previewHeight - height) / 2
        return IxsafenRectF(left, top, left + width, top + height)
    }

    private companion object {
        const val WIDTH_RATIO = 0.7f
        const val HEIGHT_TO_WIDTH_RATIO = 1.35f
    }
}
