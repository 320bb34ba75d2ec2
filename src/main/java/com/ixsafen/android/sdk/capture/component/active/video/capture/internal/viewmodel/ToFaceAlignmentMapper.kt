package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel

import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import kotlin.math.abs

internal class ToFaceAlignmentMapper {

    /**
     * ovalRect and faceRect are both in preview coordinates. Before recording the face must also
     * look ahead; while recording the head turns, so its angle is not checked.
     */
    fun map(ovalRect: IxsafenRectF, faceRect: IxsafenRectF, faceAngle: Float, isRecording: Boolean): FaceAlignment {
        val isCentered = abs(faceRect.centerX() - ovalRect.centerX()) <= ovalRect.width() * CENTER_TOLERANCE &&
            abs(faceRect.centerY() - ovalRect.centerY()) <= ovalRect.height() * CENTER_TOLERANCE
        return when {
            !isCentered || (!isRecording && abs(faceAngle) > MAX_FACE_ANGLE_BEFORE_RECORDING) ->
                FaceAlignment.FaceCenterIsNotAligned
            faceRect.width() > ovalRect.width() * MAX_FACE_TO_OVAL_WIDTH -> FaceAlignment.FaceCenterIsAligned.FaceIsTooBig
            faceRect.width() < ovalRect.width() * MIN_FACE_TO_OVAL_WIDTH -> FaceAlignment.FaceCenterIsAligned.FaceIsTooSmall
            else -> FaceAlignment.FaceCenterIsAligned.FaceIsAligned
        }
    }

    private companion object {
        const val CENTER_TOLERANCE = 0.15f
        const val MAX_FACE_ANGLE_BEFORE_RECORDING = 15f
        const val MAX_FACE_TO_OVAL_WIDTH = 0.9f
        const val MIN_FACE_TO_OVAL_WIDTH = 0.5f
    }
}
