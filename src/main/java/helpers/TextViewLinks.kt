package helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.gardafen.members.sdk.data.FieldLink
import controllers.ControllerActions

/**
 * Makes each link's text, where it occurs in this view's text, tappable; a tap opens the link's
 * url through controllerActions.
 */
fun TextView.applyLinks(links: List<FieldLink>, controllerActions: ControllerActions) {
    val spannable = SpannableString(text)
    links.forEach { link ->
        val start = spannable.indexOf(link.text)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    controllerActions.openUrl(link.url)
                }
            }, start, start + link.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
