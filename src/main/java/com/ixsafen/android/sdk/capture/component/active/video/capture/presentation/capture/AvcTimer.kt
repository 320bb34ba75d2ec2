package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture

import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * One pending timer at a time: start replaces the one before. onFinish runs on the ui scheduler.
 */
internal class AvcTimer(private val schedulersProvider: SchedulersProvider) {

    private var disposable: Disposable? = null

    fun start(milliseconds: Long, onFinish: () -> Unit) {
        cancel()
        disposable = Completable.timer(milliseconds, TimeUnit.MILLISECONDS, schedulersProvider.timer)
            .observeOn(schedulersProvider.ui)
            .subscribe { onFinish() }
    }

    fun cancel() {
        disposable?.dispose()
    }
}
