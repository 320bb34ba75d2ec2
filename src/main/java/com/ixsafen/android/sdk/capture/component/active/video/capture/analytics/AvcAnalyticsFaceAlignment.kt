/*
 * Face alignment states (aligned, detected, none detected), each paired with its lower-case
 * snake-case text in value.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.analytics

internal enum class AvcAnalyticsFaceAlignment(val value: String) {
    FACE_ALIGNED("face_aligned"),
    FACE_DETECTED("face_detected"),
    NO_FACE_DETECTED("no_face_detected")
}
