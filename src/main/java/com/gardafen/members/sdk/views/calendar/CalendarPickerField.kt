/*
 * Lets a form user pick a date on a calendar and then a time slot from a grid, and joins the two
 * into one timestamp string in the data model's ISO format. Picking a date fills the grid with
 * that day's slots from CalendarDataModel, while picking a slot only clears the error state. A
 * value given to setFieldValue waits in pendingTime and is applied once, on the grid's first
 * layout, by selecting its date and time in the views. Reading the value back rebuilds the
 * timestamp from the picker's day and the grid's hour and minute, and the field counts as valid
 * only when that rebuild succeeds.
 */
package com.gardafen.members.sdk.views.calendar

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.crypto.CalendarUtils
import app.db.LayoutIds
import com.gardafen.members.sdk.BaseActivity
import com.gardafen.members.sdk.data.FormField
import rendering.FieldRenderer
import com.squareup.timessquare.CalendarPickerView
import controllers.ControllerActions
import helpers.StringFormatter
import org.joda.time.DateTime
import org.json.JSONObject
import models.CalendarDataModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.TimeZone

class CalendarPickerField(activityBase: BaseActivity, field: FormField,
                                    baseViewController: ControllerActions) :
    FormFieldView<CalendarDataModel>(activityBase, field, baseViewController) {

    /**
     * Holds a value from setFieldValue until the time grid's first layout; null when nothing is
     * waiting or the value has already been applied.
     */
    private var pendingTime: String? = null

    init {
        setupViews(activityBase)
        getCalendarPickerView()?.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                showTimesForDate(date)
            }

            override fun onDateUnselected(date: Date) {}
        })
        getTimeSelectionGrid()?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so it runs once and later layouts never
                // re-apply a value.
                getTimeSelectionGrid()?.removeOnLayoutChangeListener(this)
                // Applies a value that was set before the time grid was laid out.
                val value = pendingTime
                if (value != null) {
                    setValue(value)
                    pendingTime = null
                }
            }
        })
    }

    /**
     * Parses the value in UTC with a copy of the model's ISO format, so the shared format's own
     * time zone is left unchanged, then derives the slot label with the model's time format.
     */
    private fun setValue(value: String) {
        val sdf = getCalendarDataModel().getIso8601Format().clone() as SimpleDateFormat
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.parse(value)
        val time = getCalendarDataModel().getTimeFormat().format(date)
        getCalendarPickerView()?.selectDate(date)
        // Slots are loaded before selectTime so the time is chosen among the picked day's slots.
        showTimesForDate(date)
        getTimeSelectionGrid()?.selectTime(time)
    }

    /**
     * Shared by user date taps and setValue: it records the date, clears any error and refreshes
     * the views before it reloads the grid.
     */
    private fun showTimesForDate(date: Date) {
        updateSelectedDate(date)
        setErrorStatus(false)
        updateViews()

        // A day with no times (null) empties the grid and clears its selection.
        getTimeSelectionGrid()?.setSelections(getCalendarDataModel().getTimesForDay(date) ?: emptyList())
        getTimeSelectionGrid()?.visibility = View.VISIBLE
        // A slot tap only clears the error; getFieldValue reads the chosen slot later.
        getTimeSelectionGrid()?.setOnTimeClickListener {
            setErrorStatus(false)
        }
    }

    /**
     * With no date picked, the base title is used; once a date is set, only the time can be
     * missing, so the title names the visit time.
     */
    override fun getErrorTitle(): String? =
        if (getCalendarPickerView()?.selectedDate == null) {
            super.getErrorTitle()
        } else {
            StringFormatter.localize("Visit time")
        }

    override fun getFieldErrorMessage(): String =
        if (getCalendarPickerView()?.selectedDate == null) {
            StringFormatter.localize("Please pick a date.")
        } else {
            StringFormatter.localize("You must select at least one time slot before you can continue.")
        }

    /**
     * Needs both a date and a time. A missing grid passes the hasSelection check because null is
     * not false, but selectedTime is then null and the method returns null.
     */
    override fun getFieldValue(): Any? {
        if (getCalendarPickerView()?.selectedDate != null &&
            getTimeSelectionGrid()?.hasSelection() != false) {
            val selectedTime = getTimeSelectionGrid()?.getSelectedTime()
            if (selectedTime != null) {
                val selectedPickerDate = DateTime(getCalendarPickerView()?.selectedDate)

                val selectedDate = Calendar.getInstance(getTargetTimeZone())

                // Only the hour and minute of this parse are used below; its date parts are
                // ignored.
                selectedDate.time = getCalendarDataModel().getTimeFormat().parse(selectedTime) ?: return null

                val appointmentTime = CalendarUtils.getCalendar(getTargetTimeZone())
                // Joda months run 1 to 12 and Calendar months run 0 to 11, so monthOfYear 3
                // becomes index 2.
                appointmentTime[MONTH] = selectedPickerDate.monthOfYear - 1
                appointmentTime[DAY_OF_MONTH] = selectedPickerDate.dayOfMonth
                appointmentTime[YEAR] = selectedPickerDate.year

                appointmentTime[HOUR_OF_DAY] = selectedDate[HOUR_OF_DAY]
                appointmentTime[MINUTE] = selectedDate[MINUTE]

                return getCalendarDataModel().getIso8601Format().format(appointmentTime.time)
            }
        }
        return null
    }

    /**
     * Non-string and empty values are ignored and leave any earlier pendingTime in place; a stored
     * value appears only after the grid's layout listener runs.
     */
    override fun setFieldValue(value: Any?) {
        if (value is String) {
            if (value.isNotEmpty()) {
                pendingTime = value
            }
        }
    }

    /**
     * Valid exactly when a date is picked and the selected time parses.
     */
    override fun isFieldValid(): Boolean {
        return getFieldValue() != null
    }

    override fun getLayout(): Int {
        return LayoutIds.calendarPickerField
    }

    override fun createModel(fieldData: JSONObject, timeZone: TimeZone): CalendarDataModel {
        return CalendarDataModel(fieldData, timeZone)
    }

    companion object {
        private var calendarSlotsFormName = "formCalendarPickerSlots"

        /**
         * Builds the field and inserts it into root at insertPosition, applying constraints only
         * for a ConstraintLayout root; it returns true in every case.
         */
        fun attachTo(
            context: BaseActivity, root: ViewGroup, field: FormField, insertPosition: Int,
            controllerActions: ControllerActions
        ): Boolean {
            val formView = CalendarPickerField(context, field, controllerActions)
            FieldRenderer.addToRoot(formView, root, insertPosition)
            if (root is ConstraintLayout) {
               FieldRenderer.applyConstraints(context, field)
            }
            return true
        }

        fun getSlotsFormName(): String {
            return calendarSlotsFormName
        }
    }
}
