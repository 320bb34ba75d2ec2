/*
 * Robolectric tests that drive the active video capture screen with fake face detector results and
 * a clock the test controls. setUp replaces RxJava's computation scheduler with a TestScheduler
 * before building the activity, so timers the screen runs on that scheduler fire only when advance
 * moves virtual time. tearDown resets the RxJava plugins. push hands one result to
 * screen.faceDetector and drains the main looper. After that, the state text, the feedback text
 * and the recorded analytics events are read straight from the activity.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import android.app.AlertDialog
import android.os.Looper
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent.FaceAlignmentStatus
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent.FaceCaptureStatus
import com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector.FaceDetectorResult
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.TimeUnit

// The preview is 320 x 480 px; the detector's frame is 640 x 960, so frame coordinates halve.
// The oval is 224 px wide, centred at (160, 240): a face 160 px wide there is aligned.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class ActiveVideoCaptureActivityTest {
    private val timer = TestScheduler()
    private lateinit var screen: ActiveVideoCaptureActivity

    @Before
    fun setUp() {
        // Set before buildActivity so that timers created while the activity starts already use
        // the test scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        screen = Robolectric.buildActivity(ActiveVideoCaptureActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Runs the tasks already posted to the main looper; it does not move the TestScheduler's time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun push(result: FaceDetectorResult) {
        screen.faceDetector.push(result)
        idle()
    }

    /** A face in frame coordinates: centre (x, y), width and height [size]. */
    private fun face(size: Float = 320f, x: Float = 320f, y: Float = 480f, angle: Float = 0f) = push(
        FaceDetectorResult.FaceDetected(
            IxsafenRectF(x - size / 2, y - size / 2, x + size / 2, y + size / 2), IxsafenRectF(0f, 0f, 640f, 960f), angle
        )
    )

    private fun advance(millis: Long) {
        // advanceTimeBy runs every task due within the interval on the test scheduler, and idle
        // then handles what those tasks posted to the main thread.
        timer.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        idle()
    }

    private val state get() = screen.stateText.text.toString()
    private val feedback get() = screen.feedbackText.text.toString()
    private val events get() = screen.analytics.trackedEvents

    @Test
    fun alignedFaceRecordsUntilTheHeadTurnCompletes() {
        // An aligned face starts recording at once and first asks for a left turn, reported as a
        // negative angle.
        face()
        assertEquals("Recording", state)
        assertTrue(screen.cameraController.isRecording)
        assertEquals("Turn your head to the left", screen.guidanceText.text.toString())
        // 1600 ms pass before the turn, more than the 1500 ms that the next test shows to be too
        // short.
        advance(1600)
        face(angle = -30f)
        assertEquals("Turn your head to the right", screen.guidanceText.text.toString())
        face(angle = 30f)
        assertEquals("Finished", state)
        assertFalse(screen.cameraController.isRecording)
        // Exactly these four events in this order; an aligned face records no face_detected event.
        assertEquals(
            listOf(
                AvcAnalyticsEvent.FaceAlignment, FaceAlignmentStatus("face_aligned"),
                FaceCaptureStatus("capture_started"), FaceCaptureStatus("capture_completed")
            ),
            events
        )
    }

    @Test
    fun headTurnBefore1500MillisIsTooShortAndTheDialogRestarts() {
        face()
        // At exactly 1500 ms the completed turn still counts as too short.
        advance(1500)
        face(angle = -30f)
        face(angle = 30f)
        assertEquals("Too short", state)
        assertTrue(AvcAnalyticsEvent.FaceCaptureErrorTooFast in events)
        // The dialog's positive button restarts capture: the screen goes back to the oval prompt
        // and records the restart event last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Fit your face in the oval", state)
        assertEquals(AvcAnalyticsEvent.FaceCaptureErrorTooFastRestartCapture, events.last())
    }

    @Test
    fun recordingTimesOutAfter20100Millis() {
        face()
        // At 20000 ms the screen is still recording; the timeout fires once 20100 ms have passed.
        advance(20000)
        assertEquals("Recording", state)
        advance(100)
        assertEquals("Recording timed out", state)
        assertFalse(screen.cameraController.isRecording)
        assertEquals(AvcAnalyticsEvent.FaceCaptureErrorTimeout, events.last())
    }

    @Test
    fun noFaceGivesFeedbackAfter5SecondsThenTimesOut() {
        // With no detector result, the feedback stays empty through 4999 ms and appears at 5000
        // ms.
        advance(4999)
        assertEquals("", feedback)
        advance(1)
        assertEquals("No face detected", feedback)
        assertEquals(FaceAlignmentStatus("no_face_detected"), events.last())
        // Another 5000 ms, 10000 in all, ends the attempt with "No face found".
        advance(5000)
        assertEquals("No face found", state)
    }

    @Test
    fun lostFaceStopsTheRecordingWithFeedback() {
        face()
        push(FaceDetectorResult.FaceNotDetected)
        assertEquals("Fit your face in the oval", state)
        assertEquals("No face detected", feedback)
        assertFalse(screen.cameraController.isRecording)
        assertTrue(FaceCaptureStatus("face_lost") in events)
    }

    @Test
    fun misalignedFacesGiveFeedbackAndOnlySizeIsTracked() {
        // On the preview these are a 100 px face (too small), a face centred at x 240 instead of
        // 160, a 210 px face (too large) and a face tilted 20 degrees, which counts as off centre.
        face(size = 200f)
        assertEquals("Move closer", feedback)
        face(x = 480f)
        assertEquals("Center your face", feedback)
        face(size = 420f)
        assertEquals("Move back", feedback)
        face(angle = 20f)
        assertEquals("Center your face", feedback)
        assertEquals("Fit your face in the oval", state)
        // The four misaligned pushes leave only three events: FaceAlignment and two face_detected.
        assertEquals(
            listOf(AvcAnalyticsEvent.FaceAlignment, FaceAlignmentStatus("face_detected"), FaceAlignmentStatus("face_detected")),
            events
        )
    }
}
