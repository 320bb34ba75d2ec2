/*
 * The closed set of face-capture analytics events: face alignment, alignment and capture statuses
 * carrying a status string, and timeout and too-fast errors. Each error also has a restart-capture
 * variant.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.analytics

internal sealed class AvcAnalyticsEvent {
    data object FaceAlignment : AvcAnalyticsEvent()
    data class FaceAlignmentStatus(val status: String) : AvcAnalyticsEvent()
    data class FaceCaptureStatus(val status: String) : AvcAnalyticsEvent()
    data object FaceCaptureErrorTimeout : AvcAnalyticsEvent()
    data object FaceCaptureErrorTimeoutRestartCapture : AvcAnalyticsEvent()
    data object FaceCaptureErrorTooFast : AvcAnalyticsEvent()
    data object FaceCaptureErrorTooFastRestartCapture : AvcAnalyticsEvent()
}
