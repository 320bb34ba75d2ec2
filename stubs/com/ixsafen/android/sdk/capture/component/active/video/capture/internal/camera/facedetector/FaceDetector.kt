// A plain stand-in for a device: the camera's face detector. Its caller feeds it face results
// through push(); nothing here analyses camera frames.
package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.camera.facedetector

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class FaceDetector {
    private val results = PublishSubject.create<FaceDetectorResult>()

    val resultObservable: Observable<FaceDetectorResult> = results.hide()

    fun push(result: FaceDetectorResult) = results.onNext(result)

    fun close() = results.onComplete()
}
