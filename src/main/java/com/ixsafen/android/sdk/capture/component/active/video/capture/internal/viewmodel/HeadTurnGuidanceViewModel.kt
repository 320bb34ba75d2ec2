package com.ixsafen.android.sdk.capture.component.active.video.capture.internal.viewmodel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlin.math.abs
import kotlin.math.sign

/**
 * Asks for a head turn to the left, then to the right. Once both are done it reports completed
 * and starts over for the next recording.
 */
internal class HeadTurnGuidanceViewModel {

    private val viewStateSubject = BehaviorSubject.createDefault(ViewState(TurnDirection.LEFT))

    val viewState: Observable<ViewState> = viewStateSubject.hide()

    fun handleFaceRotation(faceAngle: Float) {
        val direction = viewStateSubject.value?.direction ?: return
        if (sign(faceAngle) == direction.sign && abs(faceAngle) >= TURN_ANGLE) {
            val next = TurnDirection.entries.getOrNull(direction.ordinal + 1)
            viewStateSubject.onNext(ViewState(next))
            if (next == null) viewStateSubject.onNext(ViewState(TurnDirection.LEFT))
        }
    }

    enum class TurnDirection(val sign: Float) { LEFT(-1f), RIGHT(1f) }

    /** direction is the turn asked for, null once every turn is done. */
    data class ViewState(val direction: TurnDirection?) {
        val isCompleted: Boolean get() = direction == null
    }

    private companion object {
        const val TURN_ANGLE = 25f
    }
}
