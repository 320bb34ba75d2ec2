/*
 * The outcome of checking a face against the oval: either its centre is off, or it is centred and
 * then too big, too small or aligned. Nesting lets a when over FaceCenterIsAligned cover just the
 * size cases.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel

internal sealed class FaceAlignment {
    data object FaceCenterIsNotAligned : FaceAlignment()

    sealed class FaceCenterIsAligned : FaceAlignment() {
        data object FaceIsTooBig : FaceCenterIsAligned()
        data object FaceIsTooSmall : FaceCenterIsAligned()
        data object FaceIsAligned : FaceCenterIsAligned()
    }
}
