package com.ixsafen.android.sdk.capture.internal.analytics.inhouse

import android.util.Log
import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent

/**
 * Logs each event and records it in the order it was tracked.
 */
internal class IxsafenAnalytics {

    val trackedEvents = mutableListOf<AvcAnalyticsEvent>()

    fun track(event: AvcAnalyticsEvent) {
        Log.i(TAG, event.toString())
        trackedEvents += event
    }

    private companion object {
        const val TAG = "IxsafenAnalytics"
    }
}
