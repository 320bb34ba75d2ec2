/*
 * A GridLayout holding one TextView per time slot, each tagged with its time string. selectTime
 * records the chosen time and repaints every child, highlighting the one whose tag matches. A tap
 * selects its slot first and then calls the listener from setOnTimeClickListener, so the listener
 * already sees hasSelection as true. setSelections rebuilds the slots and clears the selection.
 */
package com.gardafen.members.sdk.views.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.db.ColorRes
import app.db.DimenIds

/** Grid of one day's time slots; a tap selects one slot and highlights it. */
class TimeSelectionGrid(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {

    private var selectedTime: String? = null
    private var onTimeClick: ((String) -> Unit)? = null

    /** Replaces the slots with times and clears the selection. */
    fun setSelections(times: List<String>) {
        removeAllViews()
        // The old slot views are removed, so the selection is cleared too; otherwise hasSelection
        // would report a time that is no longer shown.
        selectedTime = null
        val padding = resources.getDimensionPixelSize(DimenIds.TEXT_PADDING)
        times.forEach { time ->
            addView(TextView(context).apply {
                text = time
                // selectTime finds a slot by this tag, so duplicate times in the list are
                // highlighted together.
                tag = time
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    selectTime(time)
                    // onTimeClick is read at tap time, so a listener set after setSelections still
                    // applies.
                    onTimeClick?.invoke(time)
                }
            })
        }
    }

    fun selectTime(time: String) {
        selectedTime = time
        val highlight = ContextCompat.getColor(context, ColorRes.HIGHLIGHT_COLOR)
        // A time that is not in the grid is still recorded, and every slot is left transparent.
        children.forEach { it.setBackgroundColor(if (it.tag == time) highlight else Color.TRANSPARENT) }
    }

    fun hasSelection(): Boolean = selectedTime != null

    fun getSelectedTime(): String? = selectedTime

    fun setOnTimeClickListener(listener: (String) -> Unit) {
        onTimeClick = listener
    }
}
