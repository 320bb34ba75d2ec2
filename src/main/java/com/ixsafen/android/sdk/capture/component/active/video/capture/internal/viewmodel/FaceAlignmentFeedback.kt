/*
 * Alignment feedback for the user: either hide it, or show one of four messages. ShowFeedback
 * groups every case that displays something, so one check covers them all.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel

internal sealed class FaceAlignmentFeedback {
    data object HideFeedback : FaceAlignmentFeedback()

    sealed class ShowFeedback : FaceAlignmentFeedback() {
        data object FaceNotDetected : ShowFeedback()
        data object FaceNotCentered : ShowFeedback()
        data object MoveBack : ShowFeedback()
        data object MoveCloser : ShowFeedback()
    }
}
