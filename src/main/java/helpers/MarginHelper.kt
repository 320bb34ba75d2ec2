package helpers

import android.view.View
import android.view.ViewGroup
import app.crypto.DimenUtils
import com.gardafen.members.sdk.views.Margins

object MarginHelper {

    /**
     * Sets margins (dp) on the view's layout params; a view without margin params gets
     * match-parent wide, wrap-content high ones.
     */
    fun applyMargins(view: View, margins: Margins) {
        val context = view.context
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(
            DimenUtils.dpToPx(context, margins.left),
            DimenUtils.dpToPx(context, margins.top),
            DimenUtils.dpToPx(context, margins.right),
            DimenUtils.dpToPx(context, margins.bottom)
        )
        view.layoutParams = params
    }
}
