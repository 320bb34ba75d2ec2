/*
 * Turns a face alignment into the hint the screen shows. An off-centre face asks to centre; a
 * centred face that is too big or too small asks to move back or closer; an aligned face hides the
 * hint.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignmentFeedback

internal class ToFaceAlignmentFeedbackMapper {

    /**
     * Exhaustive when, so any new alignment case needs a hint here.
     */
    fun map(faceAlignment: FaceAlignment): FaceAlignmentFeedback = when (faceAlignment) {
        FaceAlignment.FaceCenterIsNotAligned -> FaceAlignmentFeedback.ShowFeedback.FaceNotCentered
        FaceAlignment.FaceCenterIsAligned.FaceIsTooBig -> FaceAlignmentFeedback.ShowFeedback.MoveBack
        FaceAlignment.FaceCenterIsAligned.FaceIsTooSmall -> FaceAlignmentFeedback.ShowFeedback.MoveCloser
        FaceAlignment.FaceCenterIsAligned.FaceIsAligned -> FaceAlignmentFeedback.HideFeedback
    }
}
