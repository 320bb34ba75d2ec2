/*
 * Runs a face-aligned video capture: it turns face detector results into view states, alignment
 * feedback and analytics events, and it starts and stops camera recording while timing both face
 * loss and recording length. onStart subscribes a face-detected pipeline, a face-not-detected
 * pipeline and a head-turn-completed pipeline into compositeDisposable, and it also starts the
 * no-face feedback timer; onStop clears these and returns an active state to Initial. All
 * pipelines read the current state from one BehaviorSubject to decide what to do. Recording length
 * is counted by a separate interval stream, and stopRecording clears its disposable.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsCaptureStatus
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsFaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.IxsafenCameraController
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector.FaceDetector
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector.FaceDetectorResult
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.view.OvalRect
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.ToFaceAlignmentMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.ToPreviewCoordinatesTransformer
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.ActiveVideoCaptureViewModel.ViewState
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.utils.plusAssign
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class ActiveVideoCaptureViewModelImpl(
    private val ovalRect: OvalRect,
    private val faceDetector: FaceDetector,
    private val cameraController: IxsafenCameraController,
    private val faceAlignmentTimer: AvcTimer,
    private val headTurnGuidanceViewModel: HeadTurnGuidanceViewModel,
    private val toPreviewCoordinatesTransformer: ToPreviewCoordinatesTransformer,
    private val toFaceAlignmentMapper: ToFaceAlignmentMapper,
    private val toFaceAlignmentFeedbackMapper: ToFaceAlignmentFeedbackMapper,
    private val analytics: IxsafenAnalytics,
    private val schedulersProvider: SchedulersProvider
) : ActiveVideoCaptureViewModel {

    /**
     * Milliseconds recorded so far, written on each timer tick as index times 100, so it lags by
     * one period: the tick with index 15 arrives after about 1600 ms and stores 1500. The
     * head-turn handler reads it to judge whether the clip is too short.
     */
    private var recordingTime = 0L

    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so that stopRecording can end the timer without dropping
     * the detector and head-turn subscriptions.
     */
    private val recordingTimerDisposable = CompositeDisposable()

    /**
     * Its current value is what the is*State helpers compare against, so every state decision sees
     * the last value that setViewState pushed.
     */
    private val viewStateSubject: BehaviorSubject<ViewState> = BehaviorSubject.createDefault(ViewState.Initial)

    /**
     * distinctUntilChanged means that setting the same state again, such as FaceAlignment on every
     * misaligned frame, reaches observers only once.
     */
    override val viewState: Observable<ViewState> = viewStateSubject
        .hide()
        .distinctUntilChanged()

    private val faceAlignmentFeedbackSubject: PublishSubject<FaceAlignmentFeedback> = PublishSubject.create()

    /**
     * Analytics run in doOnNext, so events are tracked only while something subscribes, once per
     * subscriber, and once per change in feedback rather than once per frame.
     */
    override val faceAlignmentFeedback: Observable<FaceAlignmentFeedback> = faceAlignmentFeedbackSubject
        .hide()
        .distinctUntilChanged()
        .doOnNext {
            when (it) {
                FaceAlignmentFeedback.HideFeedback -> trackFaceAlignmentAnalyticsEvent(AvcAnalyticsFaceAlignment.FACE_ALIGNED)
                FaceAlignmentFeedback.ShowFeedback.FaceNotDetected -> trackFaceAlignmentAnalyticsEvent(
                    AvcAnalyticsFaceAlignment.NO_FACE_DETECTED)
                // A face that is not centered is not tracked
                FaceAlignmentFeedback.ShowFeedback.FaceNotCentered -> {}
                // MoveBack and MoveCloser both count as a detected face for analytics.
                FaceAlignmentFeedback.ShowFeedback.MoveBack -> trackFaceAlignmentAnalyticsEvent(
                    AvcAnalyticsFaceAlignment.FACE_DETECTED)
                FaceAlignmentFeedback.ShowFeedback.MoveCloser -> trackFaceAlignmentAnalyticsEvent(
                    AvcAnalyticsFaceAlignment.FACE_DETECTED)
                else -> {}
            }
        }

    private val detectedFaceSubject: PublishSubject<FaceDetectorResult.FaceDetected> = PublishSubject.create()

    /**
     * Emits faces already transformed into preview coordinates, and only while no recording is
     * running.
     */
    override val detectedFace: Observable<FaceDetectorResult.FaceDetected> = detectedFaceSubject.hide()

    override fun onDestroy() {
        cameraController.onDestroy()
        faceDetector.close()
    }

    /**
     * Resets the camera and returns to alignment before the restart event is tracked.
     */
    override fun onRecordingTimeoutAlertDialogDismissed() {
        onAlertDialogDismissed()
        analytics.track(AvcAnalyticsEvent.FaceCaptureErrorTimeoutRestartCapture)
    }

    override fun onRecordingTooShortAlertDialogDismissed() {
        onAlertDialogDismissed()
        analytics.track(AvcAnalyticsEvent.FaceCaptureErrorTooFastRestartCapture)
    }

    /**
     * previewRect is captured by the face-detected pipeline for the whole subscription, so a new
     * preview size needs onStop followed by onStart.
     */
    override fun onStart(previewRect: IxsafenRectF) {
        startFaceNotDetectedFeedbackTimer()
        observeFaceDetected(previewRect)
        observeFaceNotDetected()
        observeHeadTurnCompleted()
    }

    override fun onStop() {
        // Subscriptions are cleared first so that no detector result can change the state while
        // the state is being reset below.
        compositeDisposable.clear()
        faceAlignmentTimer.cancel()
        emitFaceAlignmentFeedback(FaceAlignmentFeedback.HideFeedback)

        // RecordingFinished, RecordingTimeout, RecordingIsTooShort and FaceAlignmentTimeout are
        // left unchanged.
        when {
            isFaceAlignmentState() || isDelayStartRecordingState() -> setViewState(ViewState.Initial)
            isRecordingStartedState() -> {
                stopRecording()
                setViewState(ViewState.Initial)
            }
        }
        cameraController.onStop()
    }

    internal fun setViewState(viewState: ViewState) {
        viewStateSubject.onNext(viewState)
    }

    override fun startRecording() {
        // The state is set before the camera starts, so frames that arrive next go to head-turn
        // guidance instead of detectedFace.
        setViewState(ViewState.RecordingStarted)
        cameraController.startRecording()
        startRecordingTimer()
        trackCaptureStatusAnalyticsEvent(AvcAnalyticsCaptureStatus.CAPTURE_STARTED)
    }

    override fun trackScreenAnalyticsEvent() {
        analytics.track(AvcAnalyticsEvent.FaceAlignment)
    }

    private fun emitFaceAlignmentFeedback(feedback: FaceAlignmentFeedback) {
        faceAlignmentFeedbackSubject.onNext(feedback)
    }

    /**
     * Only faceRect is replaced; inputRect and faceAngle are copied as they are.
     */
    private fun getTransformedFaceDetected(
        faceDetected: FaceDetectorResult.FaceDetected,
        previewRect: IxsafenRectF
    ): FaceDetectorResult.FaceDetected {
        val faceRect = faceDetected.faceRect
        val sourceRect = faceDetected.inputRect
        val transformedFaceRect = toPreviewCoordinatesTransformer.transform(sourceRect, faceRect, previewRect)
        return faceDetected.copy(faceRect = transformedFaceRect)
    }

    private fun handleFaceAlignment(faceAlignment: FaceAlignment) {
        // Any alignment result, good or bad, cancels the pending no-face feedback or timeout
        // timer, because a face was seen.
        faceAlignmentTimer.cancel()

        val newViewState = when (faceAlignment) {
            FaceAlignment.FaceCenterIsNotAligned,
            FaceAlignment.FaceCenterIsAligned.FaceIsTooBig,
            FaceAlignment.FaceCenterIsAligned.FaceIsTooSmall -> {
                // Losing alignment during a recording aborts it and reports FACE_LOST before the
                // state goes back to FaceAlignment.
                resetPreviewIfRecordingStartedState()
                ViewState.FaceAlignment
            }

            // Alignment only moves Initial or FaceAlignment to DelayStartRecording. Once in
            // DelayStartRecording or RecordingStarted, further aligned frames leave the state as
            // it is.
            FaceAlignment.FaceCenterIsAligned.FaceIsAligned -> if (isInitialState() || isFaceAlignmentState()) {
                ViewState.DelayStartRecording
            } else {
                return
            }

            else -> return
        }

        setViewState(newViewState)
    }

    /**
     * Order matters: any recording is stopped first, then the user sees the feedback, then a
     * timeout timer runs until a face reappears and handleFaceAlignment cancels it.
     */
    private fun handleFaceNotDetected() {
        resetPreviewIfRecordingStartedState()
        setViewState(ViewState.FaceAlignment)
        emitFaceAlignmentFeedback(FaceAlignmentFeedback.ShowFeedback.FaceNotDetected)
        startFaceNotDetectedTimeoutTimer()
    }

    private fun isDelayStartRecordingState(): Boolean = viewStateSubject.value == ViewState.DelayStartRecording

    private fun isFaceAlignmentState(): Boolean = viewStateSubject.value == ViewState.FaceAlignment

    private fun isInitialState(): Boolean = viewStateSubject.value == ViewState.Initial

    private fun isRecordingStartedState(): Boolean = viewStateSubject.value == ViewState.RecordingStarted

    private fun observeFaceDetected(previewRect: IxsafenRectF) {
        // The oval is computed once per onStart from the preview size.
        val ovalRectF = ovalRect.get(previewRect.width(), previewRect.height())
        // Detector results are mapped to preview coordinates off the UI thread. From observeOn
        // onward, state checks, feedback and handleFaceAlignment run on the UI scheduler.
        faceDetector.resultObservable
            .filter { it is FaceDetectorResult.FaceDetected }
            .cast(FaceDetectorResult.FaceDetected::class.java)
            .map { faceDetected -> getTransformedFaceDetected(faceDetected, previewRect) }
            .observeOn(schedulersProvider.ui)
            .doOnNext {
                when {
                    // During a recording, face angles drive head-turn guidance instead of the
                    // detected-face stream.
                    isRecordingStartedState() -> headTurnGuidanceViewModel.handleFaceRotation(it.faceAngle)
                    else -> detectedFaceSubject.onNext(it)
                }
            }
            .map { faceDetected -> toFaceAlignmentMapper.map(ovalRectF, faceDetected.faceRect, faceDetected.faceAngle, isRecordingStartedState()) }
            .filter { isInitialState() || isFaceAlignmentState() || isDelayStartRecordingState() || isRecordingStartedState() }
            .doOnNext { emitFaceAlignmentFeedback(toFaceAlignmentFeedbackMapper.map(it)) }
            .subscribe { handleFaceAlignment(it) }
            .also { compositeDisposable += it }
    }

    private fun observeFaceNotDetected() {
        // Consecutive equal results collapse, so a run of frames with no face is handled once. The
        // state filter excludes Initial, so a missing face before any detection is left to the
        // feedback timer. The filter runs before observeOn, on the detector's thread.
        faceDetector.resultObservable
            .distinctUntilChanged()
            .filter { it is FaceDetectorResult.FaceNotDetected }
            .cast(FaceDetectorResult.FaceNotDetected::class.java)
            .filter { isFaceAlignmentState() || isDelayStartRecordingState() || isRecordingStartedState() }
            .observeOn(schedulersProvider.ui)
            .subscribe { handleFaceNotDetected() }
            .also { compositeDisposable += it }
    }

    /**
     * A completed head turn always stops recording. The elapsed time then decides between too
     * short and finished.
     */
    private fun observeHeadTurnCompleted() {
        headTurnGuidanceViewModel.viewState
            .filter { it.isCompleted }
            .subscribe {
                stopRecording()
                // For example, a completion when recordingTime is 1400 gives RecordingIsTooShort,
                // while 1500 or more gives RecordingFinished.
                if (recordingTime < MIN_RECORDING_TIME_MILLISECONDS) {
                    setViewState(ViewState.RecordingIsTooShort)
                    analytics.track(AvcAnalyticsEvent.FaceCaptureErrorTooFast)
                } else {
                    setViewState(ViewState.RecordingFinished)
                    trackCaptureStatusAnalyticsEvent(AvcAnalyticsCaptureStatus.CAPTURE_COMPLETED)
                }
            }
            .also { compositeDisposable += it }
    }

    /**
     * Shared by both recording-error dialogs. It leaves the state at FaceAlignment so that the
     * next aligned face starts the delay again.
     */
    private fun onAlertDialogDismissed() {
        cameraController.reset()
        setViewState(ViewState.FaceAlignment)
    }

    /**
     * Does nothing outside RecordingStarted, so calling it on every misaligned frame is harmless.
     */
    private fun resetPreviewIfRecordingStartedState() {
        if (isRecordingStartedState()) {
            stopRecording()
            cameraController.reset()
            trackCaptureStatusAnalyticsEvent(AvcAnalyticsCaptureStatus.FACE_LOST)
        }
    }

    private fun startFaceNotDetectedFeedbackTimer() {
        // The timeout timer starts from inside this callback, so with no face at all the user sees
        // feedback after 5000 ms and reaches FaceAlignmentTimeout after 10000 ms.
        faceAlignmentTimer.start(TIMER_FACE_NOT_DETECTED_FEEDBACK_MILLISECONDS) {
            emitFaceAlignmentFeedback(FaceAlignmentFeedback.ShowFeedback.FaceNotDetected)
            startFaceNotDetectedTimeoutTimer()
        }
    }

    private fun startFaceNotDetectedTimeoutTimer() {
        faceAlignmentTimer.start(TIMER_FACE_NOT_DETECTED_TIMEOUT_MILLISECONDS) {
            setViewState(ViewState.FaceAlignmentTimeout)
        }
    }

    private fun startRecordingTimer() {
        // interval emits 0, 1, 2 and so on every 100 ms. takeUntil lets through the item that
        // matches, index 200 (200 × 100 = 20000), and then completes, so recordingTime ends at
        // 20000. The equality holds only while the maximum is an exact multiple of the period.
        Observable.interval(TIMER_PERIOD_MILLISECONDS, TimeUnit.MILLISECONDS, schedulersProvider.timer)
            .takeUntil { (it * TIMER_PERIOD_MILLISECONDS) == MAX_RECORDING_TIME_MILLISECONDS }
            .observeOn(schedulersProvider.ui)
            .doOnNext { recordingTime = it * TIMER_PERIOD_MILLISECONDS }
            .doOnComplete {
                stopRecording()
                setViewState(ViewState.RecordingTimeout)
                analytics.track(AvcAnalyticsEvent.FaceCaptureErrorTimeout)
            }
            .subscribe()
            .also { recordingTimerDisposable += it }
    }

    private fun stopRecording() {
        cameraController.stopRecording()
        // Clearing disposes the interval, which keeps doOnComplete from reporting a timeout after
        // a normal stop.
        recordingTimerDisposable.clear()
    }

    private fun trackCaptureStatusAnalyticsEvent(captureStatus: AvcAnalyticsCaptureStatus) {
        // Sends the status's value string inside a FaceCaptureStatus event.
        analytics.track(AvcAnalyticsEvent.FaceCaptureStatus(captureStatus.value))
    }

    private fun trackFaceAlignmentAnalyticsEvent(faceAlignment: AvcAnalyticsFaceAlignment) {
        // Sends the alignment's value string inside a FaceAlignmentStatus event.
        analytics.track(AvcAnalyticsEvent.FaceAlignmentStatus(faceAlignment.value))
    }

    companion object {
        /**
         * The maximum and the period must divide evenly for the takeUntil equality to end the
         * timer.
         */
        const val MAX_RECORDING_TIME_MILLISECONDS = 20000L
        const val MIN_RECORDING_TIME_MILLISECONDS = 1500L
        const val TIMER_FACE_NOT_DETECTED_FEEDBACK_MILLISECONDS = 5000L
        const val TIMER_FACE_NOT_DETECTED_TIMEOUT_MILLISECONDS = 5000L
        const val TIMER_PERIOD_MILLISECONDS = 100L
    }
}
