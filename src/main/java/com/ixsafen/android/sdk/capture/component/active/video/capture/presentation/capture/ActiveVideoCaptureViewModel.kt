/*
 * The contract between the capture screen and its logic. Three streams go out: the screen state,
 * alignment feedback and detected faces. Calls come in for lifecycle, starting recording,
 * dismissing dialogs and tracking the screen event. ViewState lists the stages the screen renders.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector.FaceDetectorResult
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.core.Observable

internal interface ActiveVideoCaptureViewModel {
    val viewState: Observable<ViewState>
    val faceAlignmentFeedback: Observable<FaceAlignmentFeedback>
    val detectedFace: Observable<FaceDetectorResult.FaceDetected>

    /**
     * The activity passes the whole display in pixels here as the preview rectangle.
     */
    fun onStart(previewRect: IxsafenRectF)
    fun onStop()
    fun onDestroy()
    fun startRecording()
    fun onRecordingTimeoutAlertDialogDismissed()
    fun onRecordingTooShortAlertDialogDismissed()
    fun trackScreenAnalyticsEvent()

    /**
     * Sealed, so a when over it in the screen must cover every stage listed.
     */
    sealed class ViewState {
        data object Initial : ViewState()
        data object FaceAlignment : ViewState()
        data object DelayStartRecording : ViewState()
        data object RecordingStarted : ViewState()
        data object RecordingFinished : ViewState()
        data object RecordingIsTooShort : ViewState()
        data object RecordingTimeout : ViewState()
        data object FaceAlignmentTimeout : ViewState()
    }
}
