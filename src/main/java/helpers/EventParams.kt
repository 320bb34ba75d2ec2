package helpers

import com.gardafen.members.sdk.data.FormField

/** What an analytics event says about the field it came from. */
data class EventParams(val fieldName: String?, val fieldType: String?) {
    companion object {
        fun of(field: FormField) = EventParams(field.name, field.type)
    }
}
