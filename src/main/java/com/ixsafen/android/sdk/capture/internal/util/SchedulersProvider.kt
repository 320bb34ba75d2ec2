/*
 * Supplies the main-thread scheduler for UI work and the computation scheduler for timers.
 */
package com.ixsafen.android.sdk.capture.internal.util

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

internal class SchedulersProvider {
    val ui: Scheduler = AndroidSchedulers.mainThread()
    val timer: Scheduler = Schedulers.computation()
}
