// A plain stand-in for a device: the camera that shows the preview and records the video. It
// only remembers whether it is recording.
package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera

internal class IxsafenCameraController {
    var isRecording = false
        private set

    fun startRecording() { isRecording = true }

    fun stopRecording() { isRecording = false }

    fun reset() { isRecording = false }

    fun onStop() { isRecording = false }

    fun onDestroy() {}
}
