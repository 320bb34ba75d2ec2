/*
 * Builds and runs the face-capture screen. onCreate builds the view model around this activity's
 * detector, camera controller, analytics, guidance view model and one shared scheduler provider.
 * It then lays out three stacked text views and subscribes on the main thread to the screen state,
 * the alignment feedback and the head-turn guidance. onStart hands the view model the full display
 * as its preview rectangle, and onStop and onDestroy pass on the lifecycle. render both writes the
 * state text and acts on some states: it starts recording after the hold-still delay, and it
 * reports alert dismissals back.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.IxsafenCameraController
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector.FaceDetector
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.view.OvalRect
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.ToFaceAlignmentMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel.ToPreviewCoordinatesTransformer
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.ActiveVideoCaptureViewModel.ViewState
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.utils.plusAssign
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The capture screen: the camera preview fills it, the state, the alignment feedback and the
 * head-turn guidance show as text.
 */
class ActiveVideoCaptureActivity : Activity() {

    /**
     * These three instances are handed to the view model in onCreate, so the activity and the view
     * model work on the same detector, camera and event list.
     */
    internal val faceDetector = FaceDetector()
    internal val cameraController = IxsafenCameraController()
    internal val analytics = IxsafenAnalytics()
    /**
     * Kept as a field because it is passed to the view model and also observed directly for the
     * guidance text.
     */
    private val headTurnGuidanceViewModel = HeadTurnGuidanceViewModel()
    /**
     * Assigned in onCreate; onStart, onStop, onDestroy and render all rely on it already being
     * set.
     */
    private lateinit var viewModel: ActiveVideoCaptureViewModel
    internal lateinit var stateText: TextView
    internal lateinit var feedbackText: TextView
    internal lateinit var guidanceText: TextView
    /**
     * Holds the three view subscriptions made in onCreate so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One provider serves the timer and the view model, so both use the same ui and timer
        // schedulers.
        val schedulersProvider = SchedulersProvider()
        viewModel = ActiveVideoCaptureViewModelImpl(
            OvalRect(), faceDetector, cameraController, AvcTimer(schedulersProvider), headTurnGuidanceViewModel,
            ToPreviewCoordinatesTransformer(), ToFaceAlignmentMapper(), ToFaceAlignmentFeedbackMapper(), analytics,
            schedulersProvider
        )
        // Created before the subscriptions below, since every subscriber writes into one of these
        // views.
        stateText = TextView(this)
        feedbackText = TextView(this)
        guidanceText = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(stateText)
            addView(feedbackText)
            addView(guidanceText)
        })
        // Each stream is observed on the main thread, so the text views are only touched there,
        // whatever thread emits.
        val ui = AndroidSchedulers.mainThread()
        disposables += viewModel.viewState.observeOn(ui).subscribe { render(it) }
        disposables += viewModel.faceAlignmentFeedback.observeOn(ui).subscribe { feedbackText.text = feedbackMessage(it) }
        // A null direction clears the text; an enum direction named LEFT would read "Turn your
        // head to the left".
        disposables += headTurnGuidanceViewModel.viewState.observeOn(ui).subscribe { guidance ->
            guidanceText.text = guidance.direction?.let { "Turn your head to the ${it.name.lowercase()}" }.orEmpty()
        }
        // Runs on every onCreate, so a recreated activity tracks the screen event again.
        viewModel.trackScreenAnalyticsEvent()
    }

    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        // The preview rectangle is the whole display in pixels from the origin; a 1080 by 2340
        // display gives (0, 0, 1080, 2340).
        viewModel.onStart(IxsafenRectF(0f, 0f, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat()))
    }

    override fun onStop() {
        // The view model is stopped before the framework's own onStop runs.
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Subscriptions are cleared first, so nothing the view model emits while being destroyed
        // reaches render.
        disposables.clear()
        viewModel.onDestroy()
        super.onDestroy()
    }

    private fun render(state: ViewState) {
        // An exhaustive when over the sealed states, so a new ViewState needs a text here.
        stateText.text = when (state) {
            ViewState.Initial -> "Looking for your face"
            ViewState.FaceAlignment -> "Fit your face in the oval"
            ViewState.DelayStartRecording -> "Hold still"
            ViewState.RecordingStarted -> "Recording"
            ViewState.RecordingFinished -> "Finished"
            ViewState.RecordingIsTooShort -> "Too short"
            ViewState.RecordingTimeout -> "Recording timed out"
            ViewState.FaceAlignmentTimeout -> "No face found"
        }
        // Guidance is shown only while recording runs.
        guidanceText.visibility = if (state == ViewState.RecordingStarted) View.VISIBLE else View.GONE
        // Acts on every emission: each DelayStartRecording asks for recording to start, and each
        // too-short or timeout state opens a new dialog.
        when (state) {
            ViewState.DelayStartRecording -> viewModel.startRecording()
            ViewState.RecordingIsTooShort -> showAlert("Turn your head more slowly.") {
                viewModel.onRecordingTooShortAlertDialogDismissed()
            }
            ViewState.RecordingTimeout -> showAlert("Turn your head as asked.") {
                viewModel.onRecordingTimeoutAlertDialogDismissed()
            }
            else -> {}
        }
    }

    private fun showAlert(message: String, onDismissed: () -> Unit) {
        // The Try again button has no listener of its own. Pressing it just dismisses the dialog,
        // so it reaches onDismissed the same way as back or an outside tap.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("Try again", null)
            .setOnDismissListener { onDismissed() }
            .show()
    }

    /**
     * HideFeedback maps to no text, which clears any earlier message.
     */
    private fun feedbackMessage(feedback: FaceAlignmentFeedback): String = when (feedback) {
        FaceAlignmentFeedback.HideFeedback -> ""
        FaceAlignmentFeedback.ShowFeedback.FaceNotDetected -> "No face detected"
        FaceAlignmentFeedback.ShowFeedback.FaceNotCentered -> "Center your face"
        FaceAlignmentFeedback.ShowFeedback.MoveBack -> "Move back"
        FaceAlignmentFeedback.ShowFeedback.MoveCloser -> "Move closer"
    }
}
