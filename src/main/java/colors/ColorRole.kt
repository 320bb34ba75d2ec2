package colors

import app.db.ColorRes

/** What a colour is for in a chat message, with the colour resource it takes. */
enum class ColorRole(val colorRes: Int) {
    TEXT(ColorRes.defaultTextColor),
    BACKGROUND(ColorRes.FIELD_BACKGROUND)
}
