package app.crypto

import com.gardafen.members.sdk.data.FormField

/** A view that shows one form field and is told when it is recycled or destroyed. */
interface FormFieldView {
    val field: FormField
    val bottomMargin: Int
    var fieldValue: Any?

    fun onRecycle()

    fun onDestroy()
}
