package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel

import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import kotlin.math.max

internal class ToPreviewCoordinatesTransformer {

    /**
     * The preview shows the camera frame (sourceRect) scaled to fill it and centre-cropped; rect
     * is moved from frame coordinates into preview coordinates the same way.
     */
    fun transform(sourceRect: IxsafenRectF, rect: IxsafenRectF, previewRect: IxsafenRectF): IxsafenRectF {
        val scale = max(previewRect.width() / sourceRect.width(), previewRect.height() / sourceRect.height())
        val dx = previewRect.left + (previewRect.width() - sourceRect.width() * scale) / 2
        val dy = previewRect.top + (previewRect.height() - sourceRect.height() * scale) / 2
        return IxsafenRectF(
            (rect.left - sourceRect.left) * scale + dx,
            (rect.top - sourceRect.top) * scale + dy,
            (rect.right - sourceRect.left) * scale + dx,
            (rect.bottom - sourceRect.top) * scale + dy
        )
    }
}
