package com.gardafen.members.sdk.data

/** Kinds of rows in a bordered list's items; value is the item's "type" in the field data. */
enum class ItemType(val value: String) {
    ITEM("item"),
    DIVIDER("divider")
}
