package com.gardafen.members.sdk.views.calendar

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.crypto.ValidatedField
import app.db.ViewIds
import com.gardafen.members.sdk.BaseActivity
import com.gardafen.members.sdk.data.FormField
import com.squareup.timessquare.CalendarPickerView
import controllers.ControllerActions
import models.CalendarDataModel
import org.json.JSONObject
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Base of the calendar fields. setupViews inflates [getLayout] into this vertical layout, builds
 * the model from the field's `field_data` through [createModel] (in its "time_zone", the device's
 * zone when missing), and opens the picker on the model's days. It holds the picker, the time
 * grid, the picked day's label and the error line.
 */
abstract class FormFieldView<T : CalendarDataModel>(
    activity: BaseActivity,
    protected val field: FormField,
    controllerActions: ControllerActions
) : LinearLayout(activity), ValidatedField {

    private lateinit var model: T
    private var targetTimeZone: TimeZone = TimeZone.getDefault()
    private var pickerView: CalendarPickerView? = null
    private var timeGrid: TimeSelectionGrid? = null
    private var selectedDateView: TextView? = null
    private var errorView: TextView? = null
    private var selectedDate: Date? = null
    private var errorStatus = false

    init {
        orientation = VERTICAL
        field.view = this
    }

    protected fun setupViews(context: Context) {
        inflate(context, getLayout(), this)
        val fieldData = field.data.get("field_data") as JSONObject
        targetTimeZone = TimeZone.getTimeZone(fieldData.optString("time_zone", targetTimeZone.id))
        model = createModel(fieldData, targetTimeZone)

        // The picker's last date is exclusive, so the range ends the day after the last day.
        val days = model.getDays()
        val end = Calendar.getInstance().apply {
            time = days.last()
            add(Calendar.DAY_OF_MONTH, 1)
        }
        pickerView = findViewById(ViewIds.calendarPickerView)
        pickerView?.init(days.first(), end.time)
        timeGrid = findViewById(ViewIds.timeSelectionGrid)
        selectedDateView = findViewById(ViewIds.selectedDateText)
        errorView = findViewById(ViewIds.calendarErrorText)
    }

    fun getCalendarPickerView(): CalendarPickerView? = pickerView

    fun getTimeSelectionGrid(): TimeSelectionGrid? = timeGrid

    fun getCalendarDataModel(): T = model

    fun getTargetTimeZone(): TimeZone = targetTimeZone

    protected fun updateSelectedDate(date: Date) {
        selectedDate = date
    }

    /** Shows the picked day and, while in error, the error title over the error message. */
    protected fun updateViews() {
        selectedDateView?.text = selectedDate?.let { DateFormat.getDateInstance(DateFormat.FULL).format(it) }
        errorView?.text = if (errorStatus) listOfNotNull(getErrorTitle(), getFieldErrorMessage()).joinToString("\n") else null
        errorView?.visibility = if (errorStatus) VISIBLE else GONE
    }

    override fun setErrorStatus(status: Boolean) {
        errorStatus = status
        updateViews()
    }

    open fun getErrorTitle(): String? = field.title

    abstract override fun getFieldErrorMessage(): String

    override fun isValid(): Boolean = isFieldValid()

    override fun hasError(): Boolean = errorStatus

    /** The error line reads [getFieldErrorMessage] itself, so it follows the picked date and slot. */
    override fun setErrorMessage(text: String?) {}

    abstract fun getFieldValue(): Any?

    abstract fun setFieldValue(value: Any?)

    abstract fun isFieldValid(): Boolean

    protected abstract fun getLayout(): Int

    protected abstract fun createModel(fieldData: JSONObject, timeZone: TimeZone): T
}
