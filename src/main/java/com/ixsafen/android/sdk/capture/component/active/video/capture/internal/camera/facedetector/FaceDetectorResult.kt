package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector

import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF

internal sealed class FaceDetectorResult {
    /**
     * faceRect is in the coordinates of inputRect (the analysed camera frame); faceAngle is the
     * head's turn in degrees, negative to the left, positive to the right.
     */
    data class FaceDetected(val faceRect: IxsafenRectF, val inputRect: IxsafenRectF, val faceAngle: Float) :
        FaceDetectorResult()

    data object FaceNotDetected : FaceDetectorResult()
}
