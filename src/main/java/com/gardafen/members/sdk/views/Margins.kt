package com.gardafen.members.sdk.views

import org.json.JSONObject

/** Margins in dp read from a {"left", "top", "right", "bottom"} object; a missing side is 0. */
class Margins(json: JSONObject) {
    val left = json.optInt("left")
    val top = json.optInt("top")
    val right = json.optInt("right")
    val bottom = json.optInt("bottom")
}
